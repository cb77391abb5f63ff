// Stand-in for the Vault API: only the members that the plug-in and the stand-in server call.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
