/*
 * Prices linearly on the leader's price, with intercept a and slope b each shifted by the
 * platform's disturbance for the date, so a replayed date gives the same answer.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

final class FollowerMk2 extends PlayerImpl {
	private final float m_paras[][] = PlatformImpl.getFollowerParas(FollowerType.Mk2);
	
	FollowerMk2() throws RemoteException, NotBoundException {
		super(PlayerType.FOLLOWER, null);
	}
	
	@Override
	public void proceedNewDay(int p_date) throws RemoteException {
		final Record l_newRecord = m_platformStub.query(m_type,p_date);
		final float l_rand = PlatformImpl.getDisturbance(p_date);
		// a and b are each base plus scale times (disturbance plus offset), as in FollowerMk3.
		final float l_a = m_paras[0][0] + m_paras[0][1] * (l_rand + m_paras[0][2]);
		// With disturbance 0, a = 0.5 + 0.1 × 0.2 = 0.52 and b = 0.6, so a leader price of 2 gives
		// 1.72.
		final float l_b = m_paras[1][0] + m_paras[1][1] * (l_rand + m_paras[1][2]);
		// linear response to the leader's price
		m_platformStub.publishPrice(m_type,l_a + l_b * l_newRecord.m_leaderPrice);
	}
}
