// Stand-in for Lightman's Currency's TeamAPI (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.teams;

public class TeamAPI {
}
