/*
 * The platform calls proceedNewDay on each player once a day, leader first, and goodbye on a
 * follower change or when closing.
 */
package comp34120.ex2;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface the platform calls on a player.
 */
public interface Player extends Remote {
	/**
	 * The player answers through Platform.publishPrice before it returns.
	 */
	void proceedNewDay(int p_date) throws RemoteException;
	void goodbye() throws RemoteException;
}
