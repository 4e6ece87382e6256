/*
 * Builds the platform's Swing window: connection labels for leader and follower, a price table
 * with one row per simulated day, a timestamped log table, and controls to pick the follower, set
 * a run's start date and length, start or stop a run, and export data or the log. addDay inserts a
 * blank row at the top and addPrice fills cells of that row, so the newest day and newest log
 * entry always sit in row 0. setSimulationStatus and setAutoExport share two flags to decide which
 * controls are enabled. Start hands the run to a Timer thread; Stop only raises the platform's
 * stopping flag.
 */
package comp34120.ex2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

final class GUI extends JFrame {
    // GUI controls
    private final PlatformImpl m_platform;
    private final JLabel m_labelLeaderName = new JLabel("",SwingConstants.CENTER);
    private final JLabel m_labelLeaderStatus = new JLabel("",SwingConstants.CENTER);
    /**
     * Lists every FollowerType constant; choosing one passes it to the platform's setFollower
     * through the listener attached below.
     */
    private final JComboBox m_comboboxFollowerType = new JComboBox(FollowerType.s_followerTypes);
    private final JLabel m_labelFollowerStatus = new JLabel("",SwingConstants.CENTER);
    /**
     * The start date begins fixed at 101 (minimum, maximum and value all 101); only
     * setMaxStartDate raises the maximum.
     */
    private final JSpinner m_spinnerStartDate = new JSpinner(new SpinnerNumberModel(101, 101, 101, 1));
    /**
     * Allows 1 to 30 days at first; setMaxSimuDays later caps the maximum at 131 minus the start
     * date, which is also 30 for start 101.
     */
    private final JSpinner m_spinnerSimuDays = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
    private final JButton m_buttonSimuStart = new JButton("Start");
    private final JButton m_buttonSimuStop = new JButton("Stop");
    private final JLabel m_simulationLabel = new JLabel("",SwingConstants.CENTER);
	/**
	 * Mirrors the last value given to setSimulationStatus, so setAutoExport can keep data export
	 * disabled when auto export is toggled during a run.
	 */
	private boolean m_simulationStatus;
    private final JTextField m_textDataName = new JTextField();
    private final JTextField m_textLogName = new JTextField();
    private final JButton m_buttonDataExport = new JButton("Export Data");
    private final JButton m_buttonLogExport = new JButton("Export Log");
    private final JButton m_buttonAutoExport = new JButton();
    private final JButton m_buttonClearLog = new JButton("Clear Log");
    /**
     * Starts false, so the window opens with auto export off; both setAutoExport and
     * setSimulationStatus read it to decide whether the data file name and button are usable.
     */
    boolean m_isAutoExportEnabled;
    
    // table model for price table
    private final MyTableModel m_priceTableData;
    // table model for log table
    private final MyTableModel m_logTableData;
    
    /**
     * Two decimal places, so 3.14159 is shown as "3.14"; used for every price cell.
     */
    static final DecimalFormat s_priceFormatter = new DecimalFormat("0.00");
    /**
     * Pads to two digits, so 7 becomes "07" in the log timestamps.
     */
    private static final DecimalFormat s_timeFormatter = new DecimalFormat("00");
	
	GUI(PlatformImpl p_platform) {
        super("COMP34120 AI and Games - Experiment Platform v0.2.1");

        m_platform = p_platform;

        // Three rows filled in add order: the control panel, then the price table, then the log
        // table.
        setLayout(new GridLayout(3,1));
        setMinimumSize(new Dimension(600, 800));
        setResizable(false);

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent p_event) {
                // Any exception from the goodbye call or the half-second pause is printed, and
                // System.exit still runs afterwards.
                try {
                    m_platform.sayGoodbye();
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        });

        // Control panel
            final JPanel l_panelUI = new JPanel(new GridLayout(3,1));
            add(l_panelUI);

            // Price Table
            final String[] l_priceTableHeader = {"Date","LEADER","FOLLOWER","COST"};
            // Starts empty with four columns; addPrice writes column ordinal + 1 for a player and
            // column 3 for cost.
            m_priceTableData = new MyTableModel(new Object[0][0],l_priceTableHeader);
            final JTable l_priceTable = new JTable(m_priceTableData);
            l_priceTable.getTableHeader().setEnabled(false);
            // Disabling the table and its header blocks selecting and editing cells, so rows
            // change only through this class's methods.
            l_priceTable.setEnabled(false);
            add(new JScrollPane(l_priceTable));

            // Log Table
            final String[] l_logTableHeader = {"Time","Publisher","Event"};
            m_logTableData = new MyTableModel(new Object[0][0],l_logTableHeader);
            final JTable l_logTable = new JTable(m_logTableData);
            // Pins the time column to 140 pixels and the publisher column to 80, leaving the
            // remaining width to the event text.
            l_logTable.getColumnModel().getColumn(0).setMinWidth(140);
            l_logTable.getColumnModel().getColumn(0).setMaxWidth(140);
            l_logTable.getColumnModel().getColumn(1).setMinWidth(80);
            l_logTable.getColumnModel().getColumn(1).setMaxWidth(80);
            l_logTable.getTableHeader().setEnabled(false);
            l_logTable.setEnabled(false);
            add(new JScrollPane(l_logTable));

        // Player
            final JPanel l_panelPlayer = new JPanel(new GridLayout(2,1));
            final JPanel l_panelSimu = new JPanel(new GridLayout(1,4));
            final JPanel l_panelFileOpt = new JPanel(new GridLayout(1,4));
            l_panelUI.add(l_panelPlayer);
            l_panelUI.add(l_panelSimu);
            l_panelUI.add(l_panelFileOpt);
            l_panelPlayer.setBorder(new TitledBorder(new EtchedBorder(), "Player Status"));
            l_panelSimu.setBorder(new TitledBorder(new EtchedBorder(), "Simulation Control"));
            l_panelFileOpt.setBorder(new TitledBorder(new EtchedBorder(), "Data Export"));

            // Leader status
                final JPanel l_panelLeader = new JPanel(new GridLayout(1,4));
                l_panelPlayer.add(l_panelLeader);
                
                final JLabel l_labelLeaderName = new JLabel("Leader Name",SwingConstants.CENTER);
                final JLabel l_labelLeaderStatus = new JLabel("Leader Status",SwingConstants.CENTER);
                l_panelLeader.add(l_labelLeaderName);
                l_panelLeader.add(m_labelLeaderName);
                l_panelLeader.add(l_labelLeaderStatus);
                l_panelLeader.add(m_labelLeaderStatus);

                // default
                setConnectionStatus(PlayerType.LEADER,false);

            // Follower status
                final JPanel l_panelFollower = new JPanel(new GridLayout(1,4));
                l_panelPlayer.add(l_panelFollower);
                
                final JLabel l_labelFollowerType = new JLabel("Follower Type",SwingConstants.CENTER);
                final JLabel l_labelFollowerStatus = new JLabel("Follower Status",SwingConstants.CENTER);
                l_panelFollower.add(l_labelFollowerType);
                l_panelFollower.add(m_comboboxFollowerType);
                l_panelFollower.add(l_labelFollowerStatus);
                l_panelFollower.add(m_labelFollowerStatus);

                // default
                m_comboboxFollowerType.setBorder(new EmptyBorder(2,10,2,10));
                // Selecting the default happens before the listener below is attached, so it sends
                // no setFollower call to the platform.
                m_comboboxFollowerType.setSelectedIndex(0);
                setConnectionStatus(PlayerType.FOLLOWER,false);

                // Follower changing
                m_comboboxFollowerType.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent p_event) {
                        try {
                            // A failing setFollower is only printed; the combo box keeps showing
                            // the new choice either way.
                            m_platform.setFollower((FollowerType)m_comboboxFollowerType.getSelectedItem());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Simulation
            final JPanel l_panelSettingLabel = new JPanel(new GridLayout(2,1));
            final JPanel l_panelSettingSpinner = new JPanel(new GridLayout(2,1,0,4));
            final JPanel l_panelSimuCtrlBtn = new JPanel(new GridLayout(2,1,0,4));
            l_panelSimu.add(l_panelSettingLabel);
            l_panelSimu.add(l_panelSettingSpinner);
            l_panelSimu.add(l_panelSimuCtrlBtn);
            l_panelSimu.add(m_simulationLabel);
            l_panelSettingSpinner.setBorder(new EmptyBorder(0,10,0,10));
            l_panelSimuCtrlBtn.setBorder(new EmptyBorder(0,10,0,10));
            
            // default
            setSimulationStatus(false);

            // Labels
            final JLabel l_labelStartDate = new JLabel("Simu. Start Date",SwingConstants.CENTER);
            final JLabel l_labelLastDays = new JLabel("Simu. Last Days",SwingConstants.CENTER);
            l_panelSettingLabel.add(l_labelStartDate);
            l_panelSettingLabel.add(l_labelLastDays);

            // Spinner
            l_panelSettingSpinner.add(m_spinnerStartDate);
            l_panelSettingSpinner.add(m_spinnerSimuDays);
            // Each start-date change re-clamps the day count, so a run never goes past date 130.
            m_spinnerStartDate.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent p_event) {
                    setMaxSimuDays();
                }
            });
            
            // Buttons
            l_panelSimuCtrlBtn.add(m_buttonSimuStart);
            l_panelSimuCtrlBtn.add(m_buttonSimuStop);
            // Stop stays disabled until setSimulationStatus(true) enables it for a run.
            m_buttonSimuStop.setEnabled(false);

            // Run simulation
            m_buttonSimuStart.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent p_event) {
                    try {
                        // A mouse listener still fires on a disabled button, so the platform's
                        // m_isSimulating flag is what blocks starting a second run; the spinner
                        // values are Integers because their models use int bounds.
                        if (!m_platform.m_isSimulating)
                        	SimulationTask.simulate(m_platform,
									(Integer)m_spinnerStartDate.getValue(), (Integer)m_spinnerSimuDays.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            // Stop simulation
            m_buttonSimuStop.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent p_event) {
                    // Requires a run in progress; checking m_isStopping first means repeated
                    // clicks log the stop only once.
                    if (m_platform.m_isSimulating && !m_platform.m_isStopping) {
                        m_platform.m_isStopping = true;
                        addLog("GUI","Simulation stopped by user");
                    }
                }
            });

        // File Export
            final JPanel l_panelNameLabel = new JPanel(new GridLayout(2,1));
            final JPanel l_panelNameText = new JPanel(new GridLayout(2,1,0,4));
            final JPanel l_panelExportButton = new JPanel(new GridLayout(2,1,0,4));
            final JPanel l_panelControlButton = new JPanel(new GridLayout(2,1,0,4));
            l_panelFileOpt.add(l_panelNameLabel);
            l_panelFileOpt.add(l_panelNameText);
            l_panelFileOpt.add(l_panelExportButton);
            l_panelFileOpt.add(l_panelControlButton);
            l_panelNameText.setBorder(new EmptyBorder(0,10,0,10));
            l_panelExportButton.setBorder(new EmptyBorder(0,10,0,10));
            l_panelControlButton.setBorder(new EmptyBorder(0,5,0,5));

            // labels
            final JLabel l_labelDataName = new JLabel("Data file name",SwingConstants.CENTER);
            final JLabel l_labelLogName = new JLabel("Log file name",SwingConstants.CENTER);
            l_panelNameLabel.add(l_labelDataName);
            l_panelNameLabel.add(l_labelLogName);
            
            // text fields
            l_panelNameText.add(m_textDataName);
            l_panelNameText.add(m_textLogName);
            
            // buttons
            l_panelExportButton.add(m_buttonDataExport);
            l_panelExportButton.add(m_buttonLogExport);

            // data exporting
            m_buttonDataExport.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent p_event) {
                    try {
                        // An empty file name is ignored and nothing is exported; a disabled button
                        // still hears clicks, so its state is checked too.
                        if (m_buttonDataExport.isEnabled() && !m_textDataName.getText().equals(""))
                            m_platform.exportData(m_textDataName.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            // log exporting
            m_buttonLogExport.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent p_event) {
                    try {
                        // An empty file name is ignored and nothing is exported; a disabled button
                        // still hears clicks, so its state is checked too.
                        if (m_buttonLogExport.isEnabled() && !m_textLogName.getText().equals(""))
                            m_platform.exportLog(m_textLogName.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            // control buttons
            l_panelControlButton.add(m_buttonAutoExport);
            l_panelControlButton.add(m_buttonClearLog);
            
            // default
            setAutoExport(m_isAutoExportEnabled);

            // turn auto export on/off
            m_buttonAutoExport.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent p_event) {
                	// Each click flips the flag and refreshes the button text, its colour and the
                	// data export controls together.
                	setAutoExport(!m_isAutoExportEnabled);
                }
            });
            
            // clear log table
            m_buttonClearLog.addMouseListener(new MouseAdapter() {
                // Clearing is allowed only while the button is enabled, which setSimulationStatus
                // turns off for the whole run.
                public void mouseClicked(MouseEvent p_event) {
                	// not while disabled: a run is adding rows
                	if (m_buttonClearLog.isEnabled())
                		clearLogTable();
                }
            });
        
        setVisible(true);
    }
    
    void clearPriceTable() {
        // Removes row 0 until none are left; an empty table exits at once.
        while (m_priceTableData.getRowCount() != 0)
        	m_priceTableData.removeRow(0);
    }
    
    private void clearLogTable() {
        while (m_logTableData.getRowCount() != 0)
        	m_logTableData.removeRow(0);
    }
    
    void addDay(int p_date) {
        // One cell per player type plus one for the date; the remaining cells stay null until
        // addPrice fills them.
        final Object[] l_newData = new Object[PlayerType.s_playerTypes.length+1];
        l_newData[0] = p_date;
        // Row 0 holds the newest day, and addPrice writes only to that row, so each day's addDay
        // must come before its prices.
        m_priceTableData.insertRow(0,l_newData);
    }
    
    void addPrice(PlayerType p_publisher, float p_price) {
		// A null publisher means the cost column 3; otherwise the column is ordinal + 1, so a
		// player with ordinal 1 goes to column 2.
		m_priceTableData.setValueAt(s_priceFormatter.format(p_price),0,p_publisher==null? 3 : p_publisher.ordinal()+1);
    }
    
    void addLog(String p_publisher, String p_text) {
        final Object[] l_newData = {getTimeStr(),p_publisher,p_text};
        // New entries go on top, so the log reads newest first.
        m_logTableData.insertRow(0,l_newData);
    }
    
	String[][] getLog() {
		// Copies rows in table order, newest first, casting each cell to String; reads go through
		// MyTableModel.getValueAt, which waits for a row or cell that is not there yet.
		final String[][] l_log = new String[m_logTableData.getRowCount()][3];
		for (int i=0; i<l_log.length; i++)
			for (int j=0; j<3; j++ )
				l_log[i][j] = (String)m_logTableData.getValueAt(i,j);
		return l_log;
	}

    void setLeaderName(String p_name) {
        m_labelLeaderName.setText(p_name);
    }
    
    void setConnectionStatus(PlayerType p_player, boolean p_isConnected) {
		// Any other value, including null, updates the follower labels.
		if (p_player==PlayerType.LEADER) {
			m_labelLeaderStatus.setForeground(p_isConnected? Color.GREEN : Color.RED);
			m_labelLeaderStatus.setText(p_isConnected? "Connected" : "Disconnected");
		} else {
			m_labelFollowerStatus.setForeground(p_isConnected? Color.GREEN : Color.RED);
			m_labelFollowerStatus.setText(p_isConnected? "Connected" : "Disconnected");
		}
    }
    
    void setSimulationStatus(boolean p_isInProgress) {
    	m_simulationStatus = p_isInProgress;
    	// During a run every setting, the Start button and all export and clear controls are
    	// disabled, and only Stop is enabled; afterwards this is reversed.
    	m_comboboxFollowerType.setEnabled(!p_isInProgress);
    	m_spinnerStartDate.setEnabled(!p_isInProgress);
    	m_spinnerSimuDays.setEnabled(!p_isInProgress);
    	m_buttonSimuStart.setEnabled(!p_isInProgress);
		m_buttonSimuStop.setEnabled(p_isInProgress);
		m_simulationLabel.setForeground(p_isInProgress? Color.RED : Color.GREEN);
		m_simulationLabel.setText(p_isInProgress? "Simulating" : "Standby");
		// Data export stays off while auto export is on, even when no run is in progress.
		m_textDataName.setEnabled(!p_isInProgress && !m_isAutoExportEnabled);
		m_textLogName.setEnabled(!p_isInProgress);
		m_buttonDataExport.setEnabled(!p_isInProgress && !m_isAutoExportEnabled);
		m_buttonLogExport.setEnabled(!p_isInProgress);
		m_buttonClearLog.setEnabled(!p_isInProgress);
    }
    
	private void setAutoExport(boolean p_isAutoExportEnabled) {
		m_isAutoExportEnabled = p_isAutoExportEnabled;
		m_buttonAutoExport.setForeground(m_isAutoExportEnabled? Color.RED : Color.GREEN);
		m_buttonAutoExport.setText(m_isAutoExportEnabled? "Auto Exp. ON" : "Auto Exp. OFF");
		// Applies the same rule as setSimulationStatus, using the stored run flag, so both paths
		// agree on the data export controls.
		m_textDataName.setEnabled(!m_simulationStatus && !m_isAutoExportEnabled);
		m_buttonDataExport.setEnabled(!m_simulationStatus && !m_isAutoExportEnabled);
	}
    
    void setMaxStartDate(int p_maxStartDate) {
		// The value is lowered before the new maximum is set, so it never sits above the model's
		// maximum; for example, start 105 with new maximum 103 becomes 103, and the days cap
		// becomes 28.
		final int l_curStartDate = (Integer)m_spinnerStartDate.getValue();
		if (l_curStartDate > p_maxStartDate) {
			m_spinnerStartDate.setValue(p_maxStartDate);
			setMaxSimuDays();
		}
        ((SpinnerNumberModel)m_spinnerStartDate.getModel()).setMaximum(p_maxStartDate);
    }

    private void setMaxSimuDays() {
		// simulation may run up to date 130
		final int l_maxSimuDays = 131 - (Integer)m_spinnerStartDate.getValue();
		// Lowering the value before the maximum keeps the spinner's value within its range at
		// every step.
		if ((Integer)m_spinnerSimuDays.getValue() > l_maxSimuDays)
			m_spinnerSimuDays.setValue(l_maxSimuDays);
		((SpinnerNumberModel)m_spinnerSimuDays.getModel()).setMaximum(l_maxSimuDays);
	}
    
    /**
     * Builds local time as day/month/year hour:minute:second, with every field but the year padded
     * to two digits.
     */
    static String getTimeStr() {
        final StringBuffer l_timeStr = new StringBuffer();
        final Calendar l_calendar = Calendar.getInstance();

        l_timeStr.append(s_timeFormatter.format(l_calendar.get(Calendar.DAY_OF_MONTH))).append('/');
        // Calendar months count from zero, so 1 is added to show January as "01".
        l_timeStr.append(s_timeFormatter.format(l_calendar.get(Calendar.MONTH)+1)).append('/');
        l_timeStr.append(l_calendar.get(Calendar.YEAR)).append(' ');

        l_timeStr.append(s_timeFormatter.format(l_calendar.get(Calendar.HOUR_OF_DAY))).append(':');
        l_timeStr.append(s_timeFormatter.format(l_calendar.get(Calendar.MINUTE))).append(':');
        l_timeStr.append(s_timeFormatter.format(l_calendar.get(Calendar.SECOND)));

        return l_timeStr.toString();
    }

    private static class SimulationTask extends TimerTask {
		static void simulate(PlatformImpl p_platform, int p_startDate, int p_lastDays) {
			// Each run gets its own Timer with zero delay, so the simulation runs off the event
			// thread; the task cancels it at the run's end, which ends the timer's thread.
			final Timer l_timer = new Timer();
			l_timer.schedule(new SimulationTask(l_timer,p_platform,p_startDate,p_lastDays),0);
		}

		private final Timer m_timer;
		private final PlatformImpl m_platform;
		private final int m_startDate;
		private final int m_lastDays;

		private SimulationTask(Timer p_timer, PlatformImpl p_platform, int p_startDate, int p_lastDays) {
			m_timer = p_timer;
			m_platform = p_platform;
			m_startDate = p_startDate;
			m_lastDays = p_lastDays;
		}

		@Override
        public void run() {
            try {
                // The platform's simulate takes the day count first and the start date second.
                m_platform.simulate(m_lastDays,m_startDate);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cancelling in finally ends the timer's thread even when simulate throws.
                m_timer.cancel();
            }
        }
    }
    
    private static class MyTableModel extends DefaultTableModel {
		public MyTableModel(Object[][] p_data, Object[] p_columnNames) {
			super(p_data, p_columnNames);
		}

		/**
		 * Busy-waits with Thread.yield until the requested row exists, so a read of a row another
		 * thread is still adding waits instead of throwing.
		 */
		@Override
        public Object getValueAt(int p_row, int p_column) {
			// Waiting for thread running
			while (p_row >= dataVector.size()) try {Thread.yield();} catch (Exception e) {}
			final Vector l_rowVector = (Vector)dataVector.elementAt(p_row);
			// The same wait applies to a row that does not yet have the requested column.
			while (p_column >= l_rowVector.size()) try {Thread.yield();} catch (Exception e) {}
			return l_rowVector.elementAt(p_column);
        }
    }
}
