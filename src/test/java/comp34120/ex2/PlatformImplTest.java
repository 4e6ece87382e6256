/*
 * One platform with its GUI and registry lives for the whole class, and each test drives simulate
 * directly and checks the outcome through query, the GUI log and exported files. TestLeader
 * publishes prices that rise by 0.01 a day and can fail or raise the stop flag on a chosen date.
 * Expected Mk2 and Mk3 prices are recomputed with para from the same parameter rows and cached
 * disturbances the followers use.
 */
package comp34120.ex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The platform creates the registry on a fixed port, so all tests share the one that Main's steps
 * start; each begins with a new leader and a new Mk1 follower, which drops the simulated days.
 */
public class PlatformImplTest {
	/**
	 * Static so TestLeader, a static nested class, can reach it to raise the stop flag.
	 */
	private static PlatformImpl s_platform;
	private TestLeader m_leader;
	
	@Rule
	public final TemporaryFolder m_folder = new TemporaryFolder();
	
	@BeforeClass
	public static void startPlatform() throws Exception {
		s_platform = new PlatformImpl();
		FollowerType.createFollower(FollowerType.Mk1);
	}
	
	@Before
	public void connectPlayers() throws Exception {
		// Drops days above 100 left by the previous test before the new leader registers.
		s_platform.setFollower(FollowerType.Mk1);
		m_leader = new TestLeader();
	}
	
	/**
	 * Publishes a new price each day; it can fail on a date or raise the GUI's stop flag.
	 */
	private static final class TestLeader extends PlayerImpl {
		/**
		 * Raised before each publish, so dates 101, 102 and 103 get 1.01, 1.02 and 1.03 in a first
		 * run, all above 1.
		 */
		private float m_price = 1;
		/**
		 * Zero never matches, since runs start after the history, so by default the leader neither
		 * fails nor stops.
		 */
		int m_failOn;
		int m_stopOn;
		boolean m_isGone;
		
		TestLeader() throws RemoteException, NotBoundException {
			super(PlayerType.LEADER, "Tester");
		}
		
		@Override
		public void proceedNewDay(int p_date) throws RemoteException {
			if (p_date == m_failOn)
				throw new RemoteException("test failure");
			if (p_date == m_stopOn)
				s_platform.m_isStopping = true;
			m_price += 0.01f;
			m_platformStub.publishPrice(m_type, m_price);
		}
		
		@Override
		public void goodbye() throws RemoteException {
			m_isGone = true;
			super.goodbye();
		}
	}
	
	private static Record query(int p_date) throws RemoteException {
		return s_platform.query(PlayerType.LEADER, p_date);
	}
	
	private static void assertNoRecord(int p_date) {
		try {
			query(p_date);
			// fail throws an AssertionError, which the RemoteException catch below does not
			// swallow.
			fail("record for date " + p_date);
		} catch (RemoteException e) {
			// expected
		}
	}
	
	/**
	 * Entries hold the publisher at index 1 and the text at index 2.
	 */
	private static void assertLogHas(String p_publisher, String p_text) {
		for (final String[] l_entry : s_platform.m_gui.getLog())
			if (l_entry[1].equals(p_publisher) && l_entry[2].equals(p_text))
				return;
		fail("no log line " + p_publisher + ": " + p_text);
	}
	
	/**
	 * A follower's parameter of that row for the date: base plus scale times (disturbance plus offset).
	 */
	private static float para(FollowerType p_type, int p_row, int p_date) {
		final float[] l_row = PlatformImpl.getFollowerParas(p_type)[p_row];
		// getDisturbance returns the cached draw, so this matches the value the follower used that
		// date.
		return l_row[0] + l_row[1] * (PlatformImpl.getDisturbance(p_date) + l_row[2]);
	}
	
	@Test
	public void startsWithHistoryAndServesIt() throws Exception {
		s_platform.checkConnection(PlayerType.FOLLOWER);
		s_platform.checkConnection(PlayerType.LEADER);
		assertLogHas("Platform", "LEADER registered: Tester");
		final Record l_first = query(1);
		assertEquals(1, l_first.m_date);
		assertEquals(1.00f, l_first.m_cost, 0);
		assertEquals(100, query(100).m_date);
		assertNoRecord(0);
		assertNoRecord(101);
		try {
			// Outside simulate m_newRecord is null, so any price is refused.
			s_platform.publishPrice(PlayerType.LEADER, 1);
			fail("price taken with no day in progress");
		} catch (RemoteException e) {
			// expected
		}
		// Sent through the RMI stub, as a leader in its own process would.
		m_leader.m_platformStub.log(PlayerType.LEADER, "hello");
		assertLogHas("LEADER", "hello");
	}
	
	@Test
	public void runPlaysDaysWithMk1CopyingTheLeader() throws Exception {
		s_platform.simulate(3, 101);
		for (int l_date = 101; l_date <= 103; l_date++) {
			final Record l_record = query(l_date);
			assertEquals(l_date, l_record.m_date);
			assertTrue(l_record.m_leaderPrice > 1);
			assertEquals(l_record.m_leaderPrice, l_record.m_followerPrice, 0);
			assertEquals(query(100).m_cost, l_record.m_cost, 0);
		}
		assertNoRecord(104);
		assertLogHas("Platform", "3 days simulated");
		
		// a second run from an earlier date replaces the later days
		final float l_oldPrice = query(102).m_leaderPrice;
		// Truncates back to 101 records and replays 102; the leader's price keeps rising, so 102
		// becomes about 1.04 instead of 1.02.
		s_platform.simulate(1, 102);
		assertTrue(query(102).m_leaderPrice != l_oldPrice);
		assertNoRecord(103);
	}
	
	@Test
	public void mk2AndMk3FollowTheirRules() throws Exception {
		s_platform.simulate(2, 101);
		s_platform.setFollower(FollowerType.Mk2);
		s_platform.checkConnection(PlayerType.FOLLOWER);
		// The days simulated against Mk1 were dropped by setFollower.
		assertNoRecord(101);
		assertLogHas("Platform", "Follower changed to Mk2");
		s_platform.simulate(2, 101);
		for (int l_date = 101; l_date <= 102; l_date++) {
			final Record l_record = query(l_date);
			final float l_price = para(FollowerType.Mk2, 0, l_date) + para(FollowerType.Mk2, 1, l_date) * l_record.m_leaderPrice;
			assertEquals(l_price, l_record.m_followerPrice, 1e-5);
		}
		
		s_platform.setFollower(FollowerType.Mk3);
		s_platform.simulate(2, 101);
		for (int l_date = 101; l_date <= 102; l_date++) {
			final Record l_record = query(l_date);
			final float l_c = para(FollowerType.Mk3, 3, l_date);
			// Mk3 is expected to answer (a + b·leader^beta − cost·c) / (−2c), computed here in
			// double, hence the tolerance.
			final double l_price = (para(FollowerType.Mk3, 0, l_date) + para(FollowerType.Mk3, 1, l_date)
					* Math.pow(l_record.m_leaderPrice, para(FollowerType.Mk3, 2, l_date)) - l_record.m_cost * l_c) / (-2 * l_c);
			assertEquals(l_price, l_record.m_followerPrice, 1e-5);
		}
	}
	
	@Test
	public void stopEndsTheRun() throws Exception {
		m_leader.m_stopOn = 104;
		// Thirty days are asked for, but the stop raised on 104 ends the run after four.
		s_platform.simulate(30, 101);
		query(104);
		assertNoRecord(105);
		assertTrue(!s_platform.m_isSimulating);
	}
	
	@Test
	public void failingLeaderEndsTheRunAndLaterRunsAreRefused() throws Exception {
		m_leader.m_failOn = 102;
		// Day 101 completes; day 102's record is added before the leader throws, so it remains and
		// 103 is never made.
		s_platform.simulate(5, 101);
		assertNoRecord(103);
		try {
			s_platform.checkConnection(PlayerType.LEADER);
			fail("failed leader still registered");
		} catch (RemoteException e) {
			// expected
		}
		// Refused at once because the leader slot was cleared, so nothing changes.
		s_platform.simulate(5, 101);
		assertLogHas("Platform", "Simulation refused: leader and follower must both be connected");
		assertNoRecord(103);
	}
	
	@Test
	public void exportsDataAndLog() throws Exception {
		s_platform.simulate(2, 101);
		final File l_data = m_folder.newFile();
		s_platform.exportData(l_data.getPath());
		final List<String> l_lines = Files.readAllLines(l_data.toPath());
		// The 100 history lines plus the two simulated days.
		assertEquals(102, l_lines.size());
		// the history days come out as the data file has them
		final InputStream l_history = PlatformImpl.class.getResourceAsStream("data.txt");
		// The \A delimiter makes the whole resource one token; trim drops its final line end.
		final Scanner l_scanner = new Scanner(l_history).useDelimiter("\\A");
		assertEquals(l_scanner.next().trim(), String.join("\n", l_lines.subList(0, 100)));
		l_scanner.close();
		final Record l_last = query(102);
		assertEquals("102 " + GUI.s_priceFormatter.format(l_last.m_leaderPrice) + " "
				+ GUI.s_priceFormatter.format(l_last.m_followerPrice) + " 1.00", l_lines.get(101));
		
		final String[][] l_log = s_platform.m_gui.getLog();
		final File l_logFile = m_folder.newFile();
		s_platform.exportLog(l_logFile.getPath());
		final List<String> l_logLines = Files.readAllLines(l_logFile.toPath());
		assertEquals(l_log.length, l_logLines.size());
		for (int i = 0; i < l_log.length; i++)
			assertEquals(Arrays.asList(l_log[i]), Arrays.asList(l_logLines.get(i).split("\t")));
	}
	
	@Test
	public void autoExportWritesTheRunAtItsEnd() throws Exception {
		// Named and placed as simulate builds it: follower type, start and last date, in the
		// working directory.
		final File l_file = new File("Mk1_101-102.txt");
		s_platform.m_gui.m_isAutoExportEnabled = true;
		try {
			s_platform.simulate(2, 101);
			assertEquals(102, Files.readAllLines(l_file.toPath()).size());
		} finally {
			// Reset and deleted even on failure, so later runs write no files.
			s_platform.m_gui.m_isAutoExportEnabled = false;
			l_file.delete();
		}
	}
	
	@Test
	public void sayGoodbyeReachesThePlayers() throws Exception {
		// Unexports the leader and follower; their slots in the platform stay set.
		s_platform.sayGoodbye();
		assertTrue(m_leader.m_isGone);
		// players already gone are skipped
		s_platform.sayGoodbye();
		// the follower is gone too; the next test's setFollower needs one to say goodbye to
		FollowerType.createFollower(FollowerType.Mk1);
	}
}
