/*
 * Runs the pricing game over RMI. The constructor loads the history, fills the GUI table, then
 * creates the registry and binds itself, after which players bind under their type's name and call
 * registerPlayer. simulate cuts the records back to the start date and plays each day in playDay,
 * which appends a fresh Record as m_newRecord and calls the leader, then the follower; each
 * answers through publishPrice, which fills that record in. setFollower swaps the follower and
 * drops all simulated days.
 */
package comp34120.ex2;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Vector;

/**
 * The platform: holds the records, one a day from date 1, plays the days and shows them in the GUI.
 */
final class PlatformImpl extends UnicastRemoteObject implements Platform {
	/**
	 * Registry name that PlayerImpl looks up.
	 */
	static final String s_name = "Platform";
	/**
	 * Static and never cleared, so a date's disturbance outlives runs and follower changes; the
	 * HashMap is touched only inside the synchronized getDisturbance.
	 */
	private static final Random s_random = new Random();
	private static final Map<Integer,Float> s_disturbances = new HashMap<Integer,Float>();
	
	private final Registry m_registry;
	final GUI m_gui;
	// record of date d at index d-1; Vector since the run and the players' calls come on other threads
	private final Vector<Record> m_records = new Vector<Record>();
	/**
	 * Indexed by PlayerType ordinal; a null slot means not connected, which checkConnection and
	 * simulate test and playDay sets when a player fails.
	 */
	private final Player[] m_players = new Player[PlayerType.s_playerTypes.length];
	private FollowerType m_followerType = FollowerType.Mk1;
	/**
	 * The day being played; null when no day is in progress.
	 */
	private volatile Record m_newRecord;
	volatile boolean m_isSimulating;
	/**
	 * m_isStopping is polled before each day in simulate and may be set from another thread, such
	 * as a player's RMI call, hence volatile.
	 */
	volatile boolean m_isStopping;
	
	PlatformImpl() throws RemoteException, IOException {
		// history, days 1 to 100
		final Scanner l_scanner = new Scanner(PlatformImpl.class.getResourceAsStream("data.txt"));
		// Each record is four tokens: an int date, then leader price, follower price and cost; an
		// incomplete last record makes the scanner throw.
		while (l_scanner.hasNext())
			m_records.add(new Record(l_scanner.nextInt(), Float.parseFloat(l_scanner.next()),
					Float.parseFloat(l_scanner.next()), Float.parseFloat(l_scanner.next())));
		l_scanner.close();
		
		m_gui = new GUI(this);
		showRecords();
		// Bound last, so no player calls in before the window exists.
		m_registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		m_registry.rebind(s_name, this);
		log("Platform started");
	}
	
	/**
	 * Each row is {base, scale, offset}: Mk2 has a and b, Mk3 a, b, beta and c, Mk1 none.
	 */
	static float[][] getFollowerParas(FollowerType p_type) {
		// Every call builds new arrays, so each follower owns its copy; Mk1 and any other type get
		// an empty array.
		switch (p_type) {
			case Mk2:
				return new float[][] {{0.5f,0.1f,0.2f}, {0.6f,0.05f,0}};
			// Worked: c = -1 + 0.1 × (d + 0.5) lies between -1.05 and -0.85 for d in [-1, 1].
			case Mk3:
				// c stays negative for every disturbance, as Mk3 divides by it
				return new float[][] {{2,0.1f,0}, {0.3f,0.05f,0.1f}, {1,0.1f,0}, {-1,0.1f,0.5f}};
			default:
				return new float[0][];
		}
	}
	
	/**
	 * Drawn once a date in [-1,1], so every follower and every later call sees the same value.
	 */
	static synchronized float getDisturbance(int p_date) {
		// Checked and stored under the class lock, so followers asking for one date at once share
		// one value; nextFloat 0.25 gives -0.5.
		if (!s_disturbances.containsKey(p_date))
			s_disturbances.put(p_date, s_random.nextFloat() * 2 - 1);
		return s_disturbances.get(p_date);
	}
	
	@Override
	public void checkConnection(PlayerType p_player) throws RemoteException {
		if (m_players[p_player.ordinal()] == null)
			throw new RemoteException(p_player + " is not registered");
	}
	
	@Override
	public void registerPlayer(PlayerType p_player, String p_playerName) throws RemoteException, NotBoundException {
		// a later player of the same type replaces the earlier one
		m_players[p_player.ordinal()] = (Player)m_registry.lookup(p_player.toString());
		m_gui.setConnectionStatus(p_player, true);
		if (p_player == PlayerType.LEADER)
			m_gui.setLeaderName(p_playerName);
		log(p_player + " registered" + (p_playerName == null ? "" : ": " + p_playerName));
	}
	
	@Override
	public Record query(PlayerType p_player, int p_date) throws RemoteException {
		// Dates run from 1 to the record count, which includes a day in progress; with only the
		// 100 history days, 0 and 101 throw.
		if (p_date < 1 || p_date > m_records.size())
			throw new RemoteException("No record for date " + p_date);
		return m_records.get(p_date - 1);
	}
	
	@Override
	public void publishPrice(PlayerType p_player, float p_price) throws RemoteException {
		// Read once into a local, so the run ending and nulling the field cannot make it null
		// between the check and the write.
		final Record l_record = m_newRecord;
		if (l_record == null)
			throw new RemoteException("No day in progress");
		if (p_player == PlayerType.LEADER)
			l_record.m_leaderPrice = p_price;
		else
			l_record.m_followerPrice = p_price;
		m_gui.addPrice(p_player, p_price);
	}
	
	@Override
	public void log(PlayerType p_publisher, String p_text) throws RemoteException {
		m_gui.addLog(p_publisher.toString(), p_text);
	}
	
	private void log(String p_text) {
		m_gui.addLog("Platform", p_text);
	}
	
	/**
	 * Plays lastDays days from startDate, replacing the records from startDate on, until a player
	 * fails or the GUI raises m_isStopping.
	 */
	void simulate(int p_lastDays, int p_startDate) throws IOException {
		if (m_players[PlayerType.LEADER.ordinal()] == null || m_players[PlayerType.FOLLOWER.ordinal()] == null) {
			log("Simulation refused: leader and follower must both be connected");
			return;
		}
		m_isStopping = false;
		m_isSimulating = true;
		m_gui.setSimulationStatus(true);
		log("Simulating dates " + p_startDate + " to " + (p_startDate + p_lastDays - 1));
		// Drops every record from the start date on: starting at 101 with 103 records keeps dates
		// 1 to 100.
		m_records.setSize(p_startDate - 1);
		showRecords();
		
		int l_date = p_startDate;
		// The stop flag is checked before each day, so a stop raised while day d plays lets d
		// finish and no later day start.
		while (l_date < p_startDate + p_lastDays && !m_isStopping && playDay(l_date))
			l_date++;
		m_newRecord = null;
		
		// A day whose player failed stays in the records, so failing on 102 from 101 gives 102 as
		// last date and logs 2 days simulated.
		final int l_lastDate = m_records.size();
		// a later run may go on from the next day, up to date 130
		m_gui.setMaxStartDate(Math.min(l_lastDate + 1, 130));
		m_isSimulating = false;
		m_gui.setSimulationStatus(false);
		log((l_lastDate - p_startDate + 1) + " days simulated");
		if (m_gui.m_isAutoExportEnabled)
			exportData(m_followerType + "_" + p_startDate + "-" + l_lastDate + ".txt");
	}
	
	/**
	 * Returns false when a player failed; it is then dropped and shown disconnected.
	 */
	private boolean playDay(int p_date) {
		// The cost carries over from the previous record, so simulated days repeat day 100's cost;
		// both prices stay 0 until published.
		m_newRecord = new Record(p_date, 0, 0, m_records.lastElement().m_cost);
		m_records.add(m_newRecord);
		m_gui.addDay(p_date);
		m_gui.addPrice(null, m_newRecord.m_cost);
		// the leader moves first, so the follower sees its price
		for (final PlayerType l_type : PlayerType.s_playerTypes)
			try {
				m_players[l_type.ordinal()].proceedNewDay(p_date);
			} catch (Exception e) {
				m_players[l_type.ordinal()] = null;
				m_gui.setConnectionStatus(l_type, false);
				log(l_type + " failed on date " + p_date);
				e.printStackTrace();
				// Returning false ends simulate's loop; if the leader failed, the follower is not
				// called that day.
				return false;
			}
		return true;
	}
	
	/**
	 * Days played against another follower don't stand, so they are dropped.
	 */
	void setFollower(FollowerType p_type) throws RemoteException, NotBoundException {
		final Player l_follower = m_players[PlayerType.FOLLOWER.ordinal()];
		if (l_follower != null)
			l_follower.goodbye();
		// the new follower registers itself
		FollowerType.createFollower(p_type);
		m_followerType = p_type;
		m_records.setSize(100);
		showRecords();
		m_gui.setMaxStartDate(101);
		log("Follower changed to " + p_type);
	}
	
	private void showRecords() {
		m_gui.clearPriceTable();
		for (final Record l_record : m_records) {
			m_gui.addDay(l_record.m_date);
			m_gui.addPrice(PlayerType.LEADER, l_record.m_leaderPrice);
			m_gui.addPrice(PlayerType.FOLLOWER, l_record.m_followerPrice);
			m_gui.addPrice(null, l_record.m_cost);
		}
	}
	
	/**
	 * Oldest first, in the format of the history file data.txt.
	 */
	void exportData(String p_name) throws IOException {
		final PrintWriter l_writer = new PrintWriter(new FileWriter(p_name));
		for (final Record l_record : m_records)
			l_writer.println(l_record.m_date + " " + GUI.s_priceFormatter.format(l_record.m_leaderPrice) + " "
					+ GUI.s_priceFormatter.format(l_record.m_followerPrice) + " " + GUI.s_priceFormatter.format(l_record.m_cost));
		l_writer.close();
		log("Data exported to " + p_name);
	}
	
	void exportLog(String p_name) throws IOException {
		final PrintWriter l_writer = new PrintWriter(new FileWriter(p_name));
		for (final String[] l_entry : m_gui.getLog())
			l_writer.println(String.join("\t", l_entry));
		l_writer.close();
		log("Log exported to " + p_name);
	}
	
	/**
	 * A player that is already gone is skipped, so the window still closes.
	 */
	void sayGoodbye() {
		for (final Player l_player : m_players)
			if (l_player != null)
				try {
					l_player.goodbye();
				} catch (RemoteException e) {
					// already gone
				}
	}
}
