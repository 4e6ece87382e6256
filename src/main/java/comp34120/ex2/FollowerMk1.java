/*
 * Each day this follower reads the day in progress and answers with exactly the leader's price,
 * which the platform already holds because the leader moves first.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

final class FollowerMk1 extends PlayerImpl {
	FollowerMk1() throws RemoteException, NotBoundException {
		super(PlayerType.FOLLOWER, null);
	}
	
	@Override
	public void proceedNewDay(int p_date) throws RemoteException {
		final Record l_newRecord = m_platformStub.query(m_type,p_date);
		// Publishes the leader's price for the queried day unchanged as the follower's price.
		m_platformStub.publishPrice(m_type,l_newRecord.m_leaderPrice);
	}
}
