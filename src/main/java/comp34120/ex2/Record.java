/*
 * The prices are mutable because publishPrice fills them in during the day; date and cost are
 * fixed when the record is made.
 */
package comp34120.ex2;

import java.io.Serializable;

/**
 * One day's prices and cost; serializable since Platform.query returns it over RMI.
 */
public final class Record implements Serializable {
	public final int m_date;
	public float m_leaderPrice;
	public float m_followerPrice;
	public final float m_cost;
	
	Record(int p_date, float p_leaderPrice, float p_followerPrice, float p_cost) {
		m_date = p_date;
		m_leaderPrice = p_leaderPrice;
		m_followerPrice = p_followerPrice;
		m_cost = p_cost;
	}
}
