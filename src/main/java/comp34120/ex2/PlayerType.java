/*
 * values() makes a new array each call, so s_playerTypes keeps one for the loops.
 */
package comp34120.ex2;

/**
 * Order matters: GUI.addPrice writes a player's price to column ordinal+1, after Date.
 */
public enum PlayerType {
	LEADER,FOLLOWER;
	
	static final PlayerType[] s_playerTypes = values();
}
