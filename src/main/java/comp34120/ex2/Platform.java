/*
 * Remote interface that players call on the platform to check their connection, register a name,
 * query a day's record, publish a price and log text, each call naming the caller's player type.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Platform extends Remote {
	// RMI interface
	void checkConnection(PlayerType p_player) throws RemoteException;
    void registerPlayer(PlayerType p_player, String p_playerName) throws RemoteException, NotBoundException;
    Record query(PlayerType p_player, int p_date) throws RemoteException;
    void publishPrice(PlayerType p_player, float p_price) throws RemoteException;
	void log(PlayerType p_publisher, String p_text) throws RemoteException;
}
