/*
 * Stand-in leader: the leader is a program that a user of the platform writes apart, so this short
 * one lets the platform be run. It is started as a source file against target/classes, in its own
 * JVM, and so uses the public members of comp34120.ex2 only.
 */
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import comp34120.ex2.PlayerImpl;
import comp34120.ex2.PlayerType;
import comp34120.ex2.Record;

final class Leader extends PlayerImpl {
	private Leader() throws RemoteException, NotBoundException {
		super(PlayerType.LEADER, "Stand-in Leader");
	}
	
	@Override
	public void proceedNewDay(int p_date) throws RemoteException {
		final Record l_lastDay = m_platformStub.query(m_type, p_date - 1);
		// meets the follower halfway from the day before
		final float l_price = (l_lastDay.m_leaderPrice + l_lastDay.m_followerPrice) / 2;
		m_platformStub.publishPrice(m_type, l_price);
		m_platformStub.log(m_type, "Date " + p_date + ": price " + l_price);
	}
	
	public static void main(String[] p_args) throws RemoteException, NotBoundException {
		// the export keeps this JVM alive until the platform says goodbye
		new Leader();
	}
}
