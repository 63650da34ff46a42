// Stand-in for Xaero's HudModule (the host, not shipped with the mod): a HUD module and its current session.
package xaero.hud.module;

public class HudModule<S> {
    private S currentSession;

    public S getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(S session) {
        currentSession = session;
    }
}
