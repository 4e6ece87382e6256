/*
 * Each day this follower queries the platform for that day's record and turns the day's
 * disturbance into four coefficients, each from its own row of the parameter table. It then prices
 * from the leader's price and the day's cost, and publishes the result.
 */
package comp34120.ex2;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class FollowerMk3 extends PlayerImpl {
    private final float m_paras[][] = PlatformImpl.getFollowerParas(FollowerType.Mk3);
    
    FollowerMk3() throws RemoteException, NotBoundException {
        super(PlayerType.FOLLOWER, null);
    }
    
    @Override
	public void proceedNewDay(int p_date) throws RemoteException {
        // record status
		final Record l_newRecord = m_platformStub.query(m_type,p_date);
        
		// calculate related parameters
		final float l_rand = PlatformImpl.getDisturbance(p_date);
        // Each row of m_paras holds base, scale and offset; for example row {1, 2, 0.5} with
        // disturbance 0.25 gives 1 + 2 * 0.75 = 2.5.
        final float l_a = m_paras[0][0] + m_paras[0][1] * (l_rand + m_paras[0][2]);
        final float l_b = m_paras[1][0] + m_paras[1][1] * (l_rand + m_paras[1][2]);
        final float l_beta = m_paras[2][0] + m_paras[2][1] * (l_rand + m_paras[2][2]);
        final float l_c = m_paras[3][0] + m_paras[3][1] * (l_rand + m_paras[3][2]);
        
        // optimize
        final float l_u = (l_a + l_b * (float)Math.pow(l_newRecord.m_leaderPrice, l_beta) - l_newRecord.m_cost * l_c) / -2 / l_c;
        
        m_platformStub.publishPrice(m_type,l_u);
	}
}
