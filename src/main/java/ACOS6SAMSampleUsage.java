/*
 * A Swing window that drives two PC/SC readers at once: one holds a card that Acos3 commands, and
 * the other holds a SAM that Acos6 commands. The buttons unlock in a fixed order. Initialize lists
 * the readers, Connect opens both, Mutual Authentication pairs card and SAM, Submit PIN unlocks
 * PIN change and the Account tab, and Inquire Balance unlocks Credit and Debit. Each card
 * operation first reads the card's 8-byte record from the MCUID file and has the SAM diversify a
 * key from it. Card replies are then passed to the SAM for checking. Both readers report their
 * APDUs to this window, which logs them; failures appear both in a dialog and in the log.
 */
import Acos.Acos3;
import Acos.Acos6;

import AcsCommon.Helper;

import Pcsc.CardSelector;
import Pcsc.PcscProvider;
import Pcsc.PcscReader;
import Pcsc.ReaderEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.smartcardio.CardException;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The window on screen is the separate frame field, and setVisible is never called on this object
 * itself. The object's real roles are holding the state shared by all the button handlers and
 * acting as the APDU event listener for both readers.
 */
public class ACOS6SAMSampleUsage extends JFrame implements ReaderEvent.TransmitApduHandler {

    private static final long serialVersionUID = 1L;
    /**
     * Holds every control and is the window that main makes visible; Quit disposes it.
     */
    private JFrame frame;
    private JTextField textFieldSamGlobalPin;
    private JTextField textFieldAcosCardPin;
    private JTextField textFieldAcosNewPin;
    private JTextField textFieldInquireBalance;
    private JTextField textFieldCredit;
    private JTextField textFieldDebit;
    private JTextField textFieldMaximumBalance;
    /**
     * Groups the DES and 3DES radio buttons so that selecting one clears the other.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JButton buttonClear;
    private JButton buttonReset;
    private JButton buttonQuit;
    private JTextArea textArea;
    private JPanel panelSecurity;
    private JComboBox<String> comboBoxACOSCardReader;
    private JButton btnInitialize;
    private JButton btnConnect;
    private JComboBox<String> comboBoxSAMCardReader;
    private JRadioButton rdbtn3des;
    private JRadioButton rdbtnDES;
    private JButton btnMutualAuthentication;
    private JButton btnSubmitPIN;
    private JButton btnChangePIN;
    private JPanel panelAccount;
    private JButton btnInquireBalance;
    private JButton btnCredit;
    private JButton btnDebit;

    /**
     * Reader for the card. acos3 and cardSelector both send through it, so Connect must open it
     * before any card command in the handlers below.
     */
    private PcscReader piccControl = new PcscReader();
    /**
     * Reader for the SAM. It is wrapped by acos6 and opened in Connect only after the card has
     * been accepted.
     */
    private PcscReader samControl = new PcscReader();
    private Acos3 acos3 = new Acos3(piccControl);
    private Acos6 acos6 = new Acos6(samControl);
    /**
     * Used only in Connect, to name the chip type from the card reader's ATR.
     */
    private CardSelector cardSelector = new CardSelector(piccControl);
    /**
     * Four bytes sent with every inquireAccount call and placed ahead of the card's reply in each
     * certificate the SAM verifies.
     */
    private byte[] referenceNum = {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD };
	
	/**
	 * Builds the window on the Swing event thread. Any exception thrown while constructing it is
	 * only printed, so no window appears.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ACOS6SAMSampleUsage window = new ACOS6SAMSampleUsage();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Each reader gets its own ReaderEvent with this window as listener before any connection
	 * exists, so even the first APDU is logged. initialize must run before resetControls, because
	 * resetControls touches the controls that initialize creates.
	 */
	public ACOS6SAMSampleUsage() {
		piccControl.setEventHandler(new ReaderEvent());
		piccControl.getEventHandler().addEventListener(this);
		samControl.setEventHandler(new ReaderEvent());
		samControl.getEventHandler().addEventListener(this);
		initialize();
		resetControls();
	}

	/**
	 * Every container uses a null layout, so each setBounds value is an absolute pixel position.
	 * Besides placing controls, this method wires all the action listeners; it does no card I/O
	 * itself.
	 */
	private void initialize() {		
		frame = new JFrame();
		frame.setBounds(100, 100, 911, 725);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);
		
		JLabel apduLogsLabel = new JLabel("APDU Logs:");
		apduLogsLabel.setFont(new Font("Verdana", Font.PLAIN, 12));
		apduLogsLabel.setBounds(440, 11, 87, 16);
		frame.getContentPane().add(apduLogsLabel);
		
		buttonClear = new JButton("Clear");
		buttonClear.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonClear.setBounds(440, 650, 140, 25);
		frame.getContentPane().add(buttonClear);
		
		buttonReset = new JButton("Reset");
		buttonReset.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonReset.setEnabled(false);
		buttonReset.setBounds(595, 650, 140, 25);
		frame.getContentPane().add(buttonReset);
		
		buttonQuit = new JButton("Quit");
		buttonQuit.setFont(new Font("Verdana", Font.PLAIN, 12));
		buttonQuit.setBounds(745, 650, 140, 25);
		frame.getContentPane().add(buttonQuit);
		
		JScrollPane textAreaScrollPane = new JScrollPane();
		textAreaScrollPane.setBounds(440, 38, 445, 601);
		frame.getContentPane().add(textAreaScrollPane);
		
		textArea = new JTextArea();
		textAreaScrollPane.setViewportView(textArea);
		textArea.setText("");
		textArea.setLineWrap(true);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(10, 11, 409, 628);
		frame.getContentPane().add(tabbedPane);
		
		panelSecurity = new JPanel();
		tabbedPane.addTab("Security", null, panelSecurity, null);
		panelSecurity.setLayout(null);
		
		comboBoxACOSCardReader = new JComboBox<String>();
		comboBoxACOSCardReader.setFont(new Font("Verdana", Font.PLAIN, 12));
		comboBoxACOSCardReader.setEnabled(false);
		comboBoxACOSCardReader.setBounds(10, 72, 384, 25);
		panelSecurity.add(comboBoxACOSCardReader);
		
		btnInitialize = new JButton("Initialize");
		btnInitialize.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnInitialize.setEnabled(true);
		btnInitialize.setBounds(10, 11, 384, 25);
		panelSecurity.add(btnInitialize);
		
		btnConnect = new JButton("Connect");
		btnConnect.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnConnect.setEnabled(false);
		btnConnect.setBounds(10, 169, 384, 25);
		panelSecurity.add(btnConnect);
	
		comboBoxSAMCardReader = new JComboBox<String>();
		comboBoxSAMCardReader.setFont(new Font("Verdana", Font.PLAIN, 12));
		comboBoxSAMCardReader.setEnabled(false);
		comboBoxSAMCardReader.setBounds(10, 133, 384, 25);
		panelSecurity.add(comboBoxSAMCardReader);
		
		JLabel acosReaderLabel = new JLabel("ACOS Card Reader");
		acosReaderLabel.setBounds(10, 47, 149, 14);
		panelSecurity.add(acosReaderLabel);
		
		JLabel samReaderLabel = new JLabel("SAM Card Reader");
		samReaderLabel.setBounds(10, 108, 149, 14);
		panelSecurity.add(samReaderLabel);
		
		rdbtn3des = new JRadioButton("3DES");
		buttonGroup.add(rdbtn3des);
		rdbtn3des.setBounds(226, 228, 109, 23);
		panelSecurity.add(rdbtn3des);
		
		rdbtnDES = new JRadioButton("DES");
		buttonGroup.add(rdbtnDES);
		rdbtnDES.setBounds(65, 228, 109, 23);
		rdbtnDES.setSelected(true);
		panelSecurity.add(rdbtnDES);
		
		JLabel samGlobalPinLabel = new JLabel("SAM Global PIN");
		samGlobalPinLabel.setBounds(10, 284, 121, 14);
		panelSecurity.add(samGlobalPinLabel);
		
		textFieldSamGlobalPin = new JTextField();
		textFieldSamGlobalPin.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldSamGlobalPin.setColumns(10);
		textFieldSamGlobalPin.setDocument(new JTextFieldLimit(16, false));
		textFieldSamGlobalPin.setBounds(141, 276, 253, 30);
		panelSecurity.add(textFieldSamGlobalPin);
	
		btnMutualAuthentication = new JButton("Mutual Authentication");
		btnMutualAuthentication.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnMutualAuthentication.setEnabled(true);
		btnMutualAuthentication.setBounds(141, 317, 253, 25);
		panelSecurity.add(btnMutualAuthentication);
		
		JLabel acosCardPinLabel = new JLabel("Acos Card Pin");
		acosCardPinLabel.setBounds(10, 361, 121, 14);
		panelSecurity.add(acosCardPinLabel);
		
		textFieldAcosCardPin = new JTextField();
		textFieldAcosCardPin.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldAcosCardPin.setColumns(10);
		textFieldAcosCardPin.setDocument(new JTextFieldLimit(16, false));
		textFieldAcosCardPin.setBounds(141, 353, 253, 30);
		panelSecurity.add(textFieldAcosCardPin);
		
		btnSubmitPIN = new JButton("Submit PIN (ciphered)");
		btnSubmitPIN.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnSubmitPIN.setEnabled(true);
		btnSubmitPIN.setBounds(141, 394, 253, 25);
		panelSecurity.add(btnSubmitPIN);
	
		JLabel acosNewPinLabel = new JLabel("ACOS New PIN");
		acosNewPinLabel.setBounds(10, 438, 121, 14);
		panelSecurity.add(acosNewPinLabel);
		
		textFieldAcosNewPin = new JTextField();
		textFieldAcosNewPin.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldAcosNewPin.setColumns(10);
		textFieldAcosNewPin.setDocument(new JTextFieldLimit(16, false));
		textFieldAcosNewPin.setBounds(141, 430, 253, 30);
		panelSecurity.add(textFieldAcosNewPin);
	
		btnChangePIN = new JButton("Change PIN (ciphered)");
		btnChangePIN.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnChangePIN.setEnabled(true);
		btnChangePIN.setBounds(141, 471, 253, 25);
		panelSecurity.add(btnChangePIN);
		
		panelAccount = new JPanel();
		tabbedPane.addTab("Account", null, panelAccount, null);
		panelAccount.setLayout(null);
		
		JLabel balanceLabel = new JLabel("Balance");
		balanceLabel.setBounds(10, 97, 121, 14);
		panelAccount.add(balanceLabel);
		
		// Read-only and filled from card replies. Debit later parses this text as the current
		// balance, so what it shows matters beyond display.
		textFieldInquireBalance = new JTextField();
		textFieldInquireBalance.setEditable(false);
		textFieldInquireBalance.setHorizontalAlignment(SwingConstants.TRAILING);
		textFieldInquireBalance.setColumns(10);
		textFieldInquireBalance.setBounds(10, 122, 337, 30);
		panelAccount.add(textFieldInquireBalance);
		
		btnInquireBalance = new JButton("Inquire Balance");
		btnInquireBalance.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnInquireBalance.setEnabled(true);
		btnInquireBalance.setBounds(10, 163, 253, 25);
		panelAccount.add(btnInquireBalance);
			
		textFieldCredit = new JTextField();
		textFieldCredit.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldCredit.setColumns(10);
		textFieldCredit.setBounds(10, 224, 337, 30);
		panelAccount.add(textFieldCredit);
		
		JLabel creditAmountLabel = new JLabel("Credit Amount");
		creditAmountLabel.setBounds(10, 199, 121, 14);
		panelAccount.add(creditAmountLabel);
		
		btnCredit = new JButton("Credit");
		btnCredit.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnCredit.setEnabled(true);
		btnCredit.setBounds(10, 265, 253, 25);
		panelAccount.add(btnCredit);
				
		textFieldDebit = new JTextField();
		textFieldDebit.setHorizontalAlignment(SwingConstants.CENTER);
		textFieldDebit.setColumns(10);
		textFieldDebit.setBounds(10, 326, 337, 30);
		panelAccount.add(textFieldDebit);
		
		JLabel debitAmountLabel = new JLabel("Debit Amount");
		debitAmountLabel.setBounds(10, 301, 121, 14);
		panelAccount.add(debitAmountLabel);
		
		btnDebit = new JButton("Debit");
		btnDebit.setFont(new Font("Verdana", Font.PLAIN, 12));
		btnDebit.setEnabled(true);
		btnDebit.setBounds(10, 367, 253, 25);
		panelAccount.add(btnDebit);
		
		JLabel maximumBalanceLabel = new JLabel("Maximum Balance");
		maximumBalanceLabel.setBounds(10, 31, 121, 14);
		panelAccount.add(maximumBalanceLabel);
		
		textFieldMaximumBalance = new JTextField();
		textFieldMaximumBalance.setEditable(false);
		textFieldMaximumBalance.setHorizontalAlignment(SwingConstants.TRAILING);
		textFieldMaximumBalance.setColumns(10);
		textFieldMaximumBalance.setBounds(10, 56, 337, 30);
		panelAccount.add(textFieldMaximumBalance);
		
		// Empties only the log; connections and button states stay as they are.
		buttonClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				textArea.setText("");
			}
		});	
			
		// Closes whichever connections are open and then returns every control to its startup
		// state. This also clears the log and writes "Program Ready" again.
		buttonReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					if (piccControl.isConnectionActive()) 
						piccControl.disconnect();
					if (samControl.isConnectionActive()) 
						samControl.disconnect();
					resetControls();
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));						
				} catch (Exception e) {
					displayErrorMessage(e.getMessage());
				} 
			}
		});	
		
		// Disconnects both readers before disposing the frame. If a disconnect throws, the catch
		// shows the error and the frame stays open.
		buttonQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				try {										
					if (piccControl.isConnectionActive()) 
						piccControl.disconnect();
					if (samControl.isConnectionActive()) 
						samControl.disconnect();
					
					System.gc();
					frame.dispose();
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));								
				} catch (Exception e) {
					displayErrorMessage(e.getMessage());
				}
			}
		});	
				
		// Refills both combo boxes from each reader's terminal list. In each box it preselects the
		// last name containing "SAM" or "PICC", otherwise the first entry. For example, with names
		// ["X PICC 0", "X SAM 0"], the SAM box selects index 1 and the card box selects index 0.
		btnInitialize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				int selectedIndex = 0;
				
				comboBoxSAMCardReader.setEnabled(true);
				comboBoxSAMCardReader.removeAllItems();				
				comboBoxACOSCardReader.setEnabled(true);
				comboBoxACOSCardReader.removeAllItems();		
				try {
					String[] samReaders = samControl.listTerminals();
					for (int i = 0; i < samReaders.length; i++) {
						comboBoxSAMCardReader.addItem(samReaders[i]);
						if (samReaders[i].contains("SAM")) {
							selectedIndex = i;							
						}											
					}
					// Calling setSelectedIndex(0) on an empty JComboBox throws
					// IllegalArgumentException. With no readers, nothing is selected, yet Connect
					// is still enabled afterwards.
					if (samReaders.length > 0)
						comboBoxSAMCardReader.setSelectedIndex(selectedIndex);
					
					// Reset so that the SAM box's chosen index does not carry over as the default
					// for the card box.
					selectedIndex = 0;
					String[] piccReaders = piccControl.listTerminals();
					for (int i = 0; i < piccReaders.length; i++) {
						comboBoxACOSCardReader.addItem(piccReaders[i]);
						if (piccReaders[i].contains("PICC")) {
							selectedIndex = i;	
						}
					}
					if (piccReaders.length > 0)
						comboBoxACOSCardReader.setSelectedIndex(selectedIndex);
					btnConnect.setEnabled(true);									
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));							
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 
			}
		});
		
		// The card reader is connected and its card checked first; the SAM reader is opened only
		// when the card is accepted. On an unsupported card, the handler returns with the card
		// connected, the SAM untouched and the reader choices still enabled, so the user can pick
		// again and retry.
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				try {	
					if (piccControl.isConnectionActive()) 
						piccControl.disconnect();
					piccControl.connect(comboBoxACOSCardReader.getSelectedIndex(), "*");
					displayMessage("\r\nSuccessfully connected to " + comboBoxACOSCardReader.getItemAt(comboBoxACOSCardReader.getSelectedIndex()));	
					// The chip type comes from the ATR just read. Any result other than "ACOS3"
					// stops the handler before the SAM reader is touched.
					if (cardSelector.getCardNameOnRid(piccControl.getAtr()) != "ACOS3"){
						displayErrorMessage("Card not supported. Please use ACOS3 card.\r\n");
						return;
					} else {
						displayMessage("\r\nChip Type: " + "ACOS3");							
					}
					
					if (samControl.isConnectionActive()) 
						samControl.disconnect();
					samControl.connect(comboBoxSAMCardReader.getSelectedIndex(), "*");	
					displayMessage("\r\nSuccessfully connected to " + comboBoxSAMCardReader.getItemAt(comboBoxSAMCardReader.getSelectedIndex()));	
					
					// After both connections succeed, the reader choice is locked; only Reset
					// makes Initialize and the combo boxes usable again.
					btnInitialize.setEnabled(false);
					btnConnect.setEnabled(false);
					buttonReset.setEnabled(true);
					
					comboBoxACOSCardReader.setEnabled(false);
					comboBoxSAMCardReader.setEnabled(false);		
			
					// Only the SAM PIN entry is opened here. Submit PIN and the Account tab stay
					// disabled until mutual authentication completes.
					btnMutualAuthentication.setEnabled(true);
					
					textFieldSamGlobalPin.setEditable(true);
				} catch (Exception e) {
					displayErrorMessage(e.getMessage() + "\r\n");	
				}				
			}
		});
		
		rdbtnDES.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(((JRadioButton)event.getSource()).isSelected())
					rdbtn3des.setSelected(false);
			}
		});
		
		rdbtn3des.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(((JRadioButton)event.getSource()).isSelected())
					rdbtnDES.setSelected(false);
			}
		});
		
		// The card's 8-byte record is used to diversify two SAM keys, under IDs 0x02 and 0x03. The
		// card then starts a session, and its reply goes to the SAM's prepareAuthentication. The
		// SAM returns 16 bytes, which are split into two 8-byte arguments for the card's
		// authenticate. The card's 8-byte answer is checked by the SAM. If any step throws, the
		// catch reports it, and every later step and the button enabling are skipped.
		btnMutualAuthentication.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				byte encryptionFlag = 0x01; // 3DEA = 0x00; DES = 0x01;
				byte[] prepareAuthenticationData1 = new byte[8];
				byte[] prepareAuthenticationData2 = new byte[16];
				byte[] authenticateData1 = new byte[8];
				byte[] authenticateData2 = new byte[8];
				
				// The SAM global PIN must be exactly 16 characters, all hex digits.
				if (!checkLength(textFieldSamGlobalPin, 16, "SAM Global PIN"))
					return;				
				// The 16 hex digits accepted above become the PIN bytes given to the SAM's verify
				// call.
				byte[] samGlobalPin = Helper.getBytes(textFieldSamGlobalPin.getText());
			
				if(rdbtn3des.isSelected())
					encryptionFlag = 0x00; // 3DEA
				
				try { 		
					displayMessage("\nSelect File");
					// The MCUID file must be selected first, because readRecord reads from
					// whichever file is currently selected.
					acos3.selectFile(Acos3.INTERNAL_FILE.MCUID_FILE);
					
					displayMessage("\nRead Record");
					byte[] readRecordData = new byte[8];
					// The returned array replaces the preallocated one; the 8-byte array only
					// supplies the length requested.
					readRecordData = acos3.readRecord((byte) 0, (byte) 0, (byte) readRecordData.length);
					
					// The SAM file is selected before verify and loadDiversifyKey, which run
					// against it.
					byte[] selectFileData = new byte[] {0x11, 0x00};
					displayMessage("Select File");
					acos6.selectFile(selectFileData);
					
					displayMessage("\nVerify");
					acos6.verify((byte) 0x01, samGlobalPin);
				
					displayMessage("\nDiversify Key Data"); 
					acos6.loadDiversifyKey(Acos6.DIVERSIFY_KEY_OPERATION.CARD_KEY, Acos6.PIN_KEY_SCOPE.LOCAL, (byte) 0x02, readRecordData);
	
					displayMessage("\nDiversify Key Data"); 
					acos6.loadDiversifyKey(Acos6.DIVERSIFY_KEY_OPERATION.TERMINAL_KEY, Acos6.PIN_KEY_SCOPE.LOCAL, (byte) 0x03, readRecordData);
				
					displayMessage("\nStart Session");
					byte[] startSessionData = acos3.startSession();
					
					displayMessage("\nPrepare Authentication");
					// The radio buttons decide whether prepareAuthentication runs single DES or
					// triple DES.
					if (encryptionFlag == 0x01) {
						prepareAuthenticationData2 = acos6.prepareAuthentication(Acos6.PREPARE_AUTHENTICATION_ENCRYPTION.SINGLE_DES, Acos6.PREPARE_AUTHENTICATION_CLIENT_CARD.VERIFY_ACOS3_6_7_10_AUTH_RETURN, startSessionData);
					} else {
						prepareAuthenticationData2 = acos6.prepareAuthentication(Acos6.PREPARE_AUTHENTICATION_ENCRYPTION.TRIPLE_DES, Acos6.PREPARE_AUTHENTICATION_CLIENT_CARD.VERIFY_ACOS3_6_7_10_AUTH_RETURN, startSessionData);
					}
					
					// Copy Prepare Authentication Data
					System.arraycopy(prepareAuthenticationData2, 0, prepareAuthenticationData1, 0, 8);
					// Bytes 0-7 of the SAM's reply become the first argument to authenticate, and
					// bytes 8-15 the second.
					System.arraycopy(prepareAuthenticationData2, 8, authenticateData1, 0, 8);
				
					displayMessage("\nAuthenticate");
					authenticateData2 = acos3.authenticate(prepareAuthenticationData1, authenticateData1);
					
					displayMessage("\nVerify Authentication");
					// The card's answer from authenticate goes back to the SAM. Only if this
					// returns without throwing are the PIN controls enabled below.
					acos6.verifyAuthentication(Acos6.VERIFY_ENCRYPTION.TRIPLE_DES, Acos6.VERIFY_CLIENT_CARD.ACOS, authenticateData2);

					// Submit PIN is enabled and the card PIN field is emptied, so each successful
					// authentication starts with blank PIN entry.
					btnSubmitPIN.setEnabled(true);
					textFieldAcosCardPin.setEditable(true);
					textFieldAcosCardPin.setText("");
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {
					displayErrorMessage(e.getMessage() + "\r\n");								
				} 
			}	
		});	
			
		// The SAM enciphers the 8 PIN bytes through encrypt, using the flag chosen by the radio
		// buttons. The card's submitCode receives that ciphered result instead of the typed bytes.
		btnSubmitPIN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				byte encryptionFlag = 0x01; // 3DEA = 0x00; DES = 0x01;
				
				if (!checkLength(textFieldAcosCardPin, 16, "Acos Card PIN"))
					return;					
				byte[] pinData = Helper.getBytes(textFieldAcosCardPin.getText());
				
				if(rdbtn3des.isSelected())
					encryptionFlag = 0x00; // 3DEA
				
				try { 
					displayMessage("Encrypt");
					byte[] cipheredPinData = acos6.encrypt(encryptionFlag, pinData);
					
					displayMessage("Submit Code");
					acos3.submitCode(Acos3.CODE_TYPE.PIN, cipheredPinData);
					
					btnChangePIN.setEnabled(true);
					textFieldAcosNewPin.setEditable(true);	
					textFieldAcosNewPin.setText("");				
					
					// Enables the whole Account tab recursively. Credit and Debit are then turned
					// off again, so a balance inquiry must come first and supply the values they
					// use.
					setEnabled(panelAccount, true);
					
					btnCredit.setEnabled(false);
					textFieldCredit.setEditable(false);
					textFieldCredit.setText("");
					btnDebit.setEnabled(false);
					textFieldDebit.setEditable(false);
					textFieldDebit.setText("");
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 
			}	
		});	
		
		// The typed 8 bytes go through the SAM's decrypt, and its output is what changePin sends
		// to the card. Nothing else on screen changes on success.
		btnChangePIN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				byte encryptionFlag = 0x01; // 3DEA = 0x00; DES = 0x01;
				
				if (!checkLength(textFieldAcosNewPin, 16, "New PIN"))
					return;
				byte[] newPinData = Helper.getBytes(textFieldAcosNewPin.getText());

				if(rdbtn3des.isSelected())
					encryptionFlag = 0x00; // 3DEA
			
				try { 
					displayMessage("Decrypt");
					byte[] decryptedNewPinData = acos6.decrypt(encryptionFlag, newPinData);
					
					displayMessage("Submit Code");			
					acos3.changePin(decryptedNewPinData);	
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 
			}	
		});
	
		// Diversifies the account key from the card record under ID 0x02, then queries the account
		// with referenceNum. The card's reply is cut at fixed offsets and handed to the SAM,
		// prefixed by referenceNum, for verification. The SAM uses flag 0x03 under DES and 0x02
		// otherwise.
		btnInquireBalance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				byte[] accountBuffer = new byte[4];
				byte[] accountNoBuffer = new byte[6];
				byte[] dtBuffer = new byte[4];
				byte[] ttBuffer = new byte[4];
				byte[] amountBuffer = new byte[3];
				byte[] maxAmountBuffer = new byte[3];
				
				try { 
					displayMessage("\nSelect File");
					acos3.selectFile(Acos3.INTERNAL_FILE.MCUID_FILE);
					
					displayMessage("\nRead Record");
					byte[] buffer = new byte[8];
					buffer = acos3.readRecord((byte) 0, (byte) 0, (byte) buffer.length);
				
					displayMessage("\nDiversify Key Data");
					acos6.loadDiversifyKey(Acos6.DIVERSIFY_KEY_OPERATION.ACCOUNT_KEY, Acos6.PIN_KEY_SCOPE.LOCAL, (byte) 0x02, buffer);
		            
					byte[] inquireAccountData = acos3.inquireAccount((byte) 0x02, referenceNum);
					
					// Copy Buffer Values
					System.arraycopy(inquireAccountData, 0, accountBuffer, 0, 4);
					// Reply layout: bytes 0-3 go to accountBuffer, byte 4 is skipped, 5-7 hold the
					// balance, 8-13 go to accountNoBuffer, 14-16 hold the maximum, 17-20 go to
					// dtBuffer and 21-24 go to ttBuffer. A reply shorter than 25 bytes makes
					// arraycopy throw IndexOutOfBoundsException, which the generic catch reports.
					System.arraycopy(inquireAccountData, 5, amountBuffer, 0, 3);
					System.arraycopy(inquireAccountData, 8, accountNoBuffer, 0, 6);
					System.arraycopy(inquireAccountData, 14, maxAmountBuffer, 0, 3);
					System.arraycopy(inquireAccountData, 17, dtBuffer, 0, 4);
					System.arraycopy(inquireAccountData, 21, ttBuffer, 0, 4);
				
					// The certificate is referenceNum followed by the whole reply, so a 25-byte
					// reply gives 4 + 25 = 29 bytes.
					byte[] acosCertificate = new byte[referenceNum.length + inquireAccountData.length];			
					System.arraycopy(referenceNum, 0, acosCertificate, 0, referenceNum.length);
					System.arraycopy(inquireAccountData, 0, acosCertificate, referenceNum.length, inquireAccountData.length);
					if(rdbtnDES.isSelected()){
						acos6.verifyInquireAccount((byte) 0x03, acosCertificate);
					} else {
						acos6.verifyInquireAccount((byte) 0x02, acosCertificate);
					}
					// The displayed values change only after verifyInquireAccount returns without
					// throwing.
					textFieldMaximumBalance.setText(Integer.toString(Helper.byteToInt(maxAmountBuffer)));
					textFieldInquireBalance.setText(Integer.toString(Helper.byteToInt(amountBuffer)));
					
					btnCredit.setEnabled(true);	
					textFieldCredit.setEditable(true);	
					textFieldCredit.setText("");	
					btnDebit.setEnabled(true);
					textFieldDebit.setEditable(true);
					textFieldDebit.setText("");
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 		
			}
		});
		
		btnCredit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				byte accountFlag = 0x02;
				byte[] prepareTransactionBuffer = new byte[20];
				byte[] inquireAccountBuffer = new byte[25];
				byte[] amountBuffer = new byte[3];
	
				// Empty input is rejected here. Any other text must be up to eight digits within the
				// range.
				if (textFieldCredit.getText().length() == 0) {
					displayErrorMessage("Please key-in numeric value for Amount.");
					return;
				} else if (!textFieldCredit.getText().matches("\\d{1,8}") || Integer.parseInt(textFieldCredit.getText()) < 1 || Integer.parseInt(textFieldCredit.getText()) > 16777215) {
					displayErrorMessage("Please key-in valid Amount. Valid value: 1 - 16,777,215.");
					return;
				}
				
				// Same mapping as Inquire Balance: 0x03 under DES, 0x02 under 3DES. The same flag
				// is used for both SAM verifications and for prepareAccountTransaction.
				if(rdbtnDES.isSelected()){
					accountFlag = 0x03;
				}
				
				// Parsed only after the checks above, so this cannot throw NumberFormatException.
				int creditAmount = Integer.parseInt(textFieldCredit.getText());
				try { 
					displayMessage("\nSelect File");
					acos3.selectFile(Acos3.INTERNAL_FILE.MCUID_FILE);
					
					displayMessage("\nRead Record");
					byte[] buffer = new byte[8];
					buffer = acos3.readRecord((byte) 0, (byte) 0, (byte) buffer.length);
				
					displayMessage("\nDiversify Key Data");
					// Credit diversifies under ID 0x01 and queries the account with 0x01, where
					// Inquire Balance uses 0x02 for both.
					acos6.loadDiversifyKey(Acos6.DIVERSIFY_KEY_OPERATION.ACCOUNT_KEY, Acos6.PIN_KEY_SCOPE.LOCAL, (byte) 0x01, buffer);
		          										
					displayMessage("\nInquire Account");
					byte[] inquireAccountData = acos3.inquireAccount((byte) 0x01, referenceNum);
					
					byte[] accountBuffer = new byte[4];
					byte[] accountNoBuffer = new byte[6];
					byte[] dtBuffer = new byte[4];
					byte[] ttBuffer = new byte[4];
					byte[] amountBuffer2 = new byte[3];
					byte[] maxAmountBuffer = new byte[3];
					byte[] transactionData = new byte[13];
												
					// Copy Buffer Values
					System.arraycopy(inquireAccountData, 0, accountBuffer, 0, 4);
					System.arraycopy(inquireAccountData, 5, amountBuffer2, 0, 3);
					System.arraycopy(inquireAccountData, 8, accountNoBuffer, 0, 6);
					System.arraycopy(inquireAccountData, 14, maxAmountBuffer, 0, 3);
					System.arraycopy(inquireAccountData, 17, dtBuffer, 0, 4);
					System.arraycopy(inquireAccountData, 21, ttBuffer, 0, 4);
						
					byte[] acosCertificate = new byte[referenceNum.length + inquireAccountData.length];		
					System.arraycopy(referenceNum, 0, acosCertificate, 0, referenceNum.length);
					System.arraycopy(inquireAccountData, 0, acosCertificate, referenceNum.length, inquireAccountData.length);
										
					displayMessage("\nVerify Inquire Account");			
					acos6.verifyInquireAccount(accountFlag, acosCertificate);
						
					textFieldMaximumBalance.setText(Integer.toString(Helper.byteToInt(maxAmountBuffer)));
					textFieldInquireBalance.setText(Integer.toString(Helper.byteToInt(amountBuffer2)));
						
					// Calculate
					amountBuffer[0] = (byte) ((creditAmount / 256 / 256) % 256);
					// Splits the amount into three big-endian bytes. For example, 70000 gives
					// 70000/65536 = 1, then 273 % 256 = 17 (0x11), then 70000 % 256 = 112 (0x70),
					// and 1*65536 + 17*256 + 112 = 70000.
					amountBuffer[1] = (byte) ((creditAmount / 256) % 256);
					amountBuffer[2] = (byte) (creditAmount % 256);
			
					// Copy Buffer Values
					System.arraycopy(amountBuffer, 0, transactionData, 0, 3);
					// Builds the 13-byte transaction data: amount in bytes 0-2, dtBuffer in 3-6
					// and the account number in 7-12. Debit puts ttBuffer in slots 3-6 instead.
					System.arraycopy(dtBuffer, 0, transactionData, 3, 4);
					System.arraycopy(accountNoBuffer, 0, transactionData, 7, 6);
	
					displayMessage("\nPrepare account transaction");											
					// The SAM's reply is cut at offsets 0-3, 4-6 and 7-10. These overwrite
					// accountBuffer, amountBuffer2 and dtBuffer, which then become the three
					// arguments to the card's credit.
					prepareTransactionBuffer = acos6.prepareAccountTransaction(accountFlag, transactionData, (byte) 0xE2);
										
					// Copy Buffer Values for Credit
					System.arraycopy(prepareTransactionBuffer, 0, accountBuffer, 0, 4);
					System.arraycopy(prepareTransactionBuffer, 4, amountBuffer2, 0, 3);
					System.arraycopy(prepareTransactionBuffer, 7, dtBuffer, 0, 4);				
				
					displayMessage("\nCredit");										
					acos3.credit(accountBuffer, amountBuffer2, dtBuffer);
					
					displayMessage("\nInquire Account");
					// The account is queried again after crediting, so the balance shown comes
					// from the card rather than from local arithmetic. That new reply is verified
					// too.
					inquireAccountBuffer = acos3.inquireAccount((byte) 0x01, referenceNum);
					
					// Copy Buffer Values
					System.arraycopy(inquireAccountBuffer, 0, accountBuffer, 0, 4);
					System.arraycopy(inquireAccountBuffer, 5, amountBuffer2, 0, 3);
					System.arraycopy(inquireAccountBuffer, 8, accountNoBuffer, 0, 6);
					System.arraycopy(inquireAccountBuffer, 14, maxAmountBuffer, 0, 3);
					System.arraycopy(inquireAccountBuffer, 17, dtBuffer, 0, 4);
					System.arraycopy(inquireAccountBuffer, 21, ttBuffer, 0, 4);
					
					// Copy Buffer Values for Verify Inquire Account
					System.arraycopy(inquireAccountBuffer, 0, acosCertificate, referenceNum.length, inquireAccountBuffer.length);
				
					// acosCertificate is reused with referenceNum still in its first four bytes;
					// only the reply part was overwritten. A second reply longer than the first
					// would make the earlier arraycopy throw.
					displayMessage("\nVerify Inquire Account");	
					acos6.verifyInquireAccount(accountFlag, acosCertificate);
					
					// Only the balance is refreshed. The maximum balance keeps the value shown by
					// the first inquiry in this handler.
					textFieldInquireBalance.setText(Integer.toString(Helper.byteToInt(amountBuffer2)));	
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 
			}	
		});
		
		// Verifies the card's account state through the SAM, has the SAM prepare the debit, and
		// sends it to the card. It then has the SAM check a 20-byte certificate built from the
		// card's debit reply and a locally computed new balance.
		btnDebit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				byte accountFlag = 0x02;
				byte[] prepareTransactionBuffer = new byte[20];
				byte[] amountBuffer = new byte[3];
				byte[] debitCertificate = new byte[11];
	
				if (textFieldDebit.getText().length() == 0) {
					displayErrorMessage("Please key-in numeric value for Amount.");
					return;
				} else if (!textFieldDebit.getText().matches("\\d{1,8}") || Integer.parseInt(textFieldDebit.getText()) < 1 || Integer.parseInt(textFieldDebit.getText()) > 16777215) {
					displayErrorMessage("Please key-in valid Amount. Valid value: 1 - 16,777,215.");
					return;
				}
				
				if(rdbtnDES.isSelected()){
					accountFlag = 0x03;
				}
				
				int remainingBalance = 0;
				// The starting balance is the text currently in the balance field, set by the last
				// Inquire Balance or Credit. remainingBalance below is derived from this value,
				// not from the card.
				int balance = Integer.parseInt(textFieldInquireBalance.getText());
				int debitAmount = Integer.parseInt(textFieldDebit.getText());
			
				try { 	
					displayMessage("\nSelect File");
					acos3.selectFile(Acos3.INTERNAL_FILE.MCUID_FILE);
					
					displayMessage("\nRead Record");
					byte[] buffer = new byte[8];
					buffer = acos3.readRecord((byte) 0, (byte) 0, (byte) buffer.length);
				
					displayMessage("\nDiversify Key Data");
					acos6.loadDiversifyKey(Acos6.DIVERSIFY_KEY_OPERATION.ACCOUNT_KEY, Acos6.PIN_KEY_SCOPE.LOCAL, (byte) 0x02, buffer);
								            										
					displayMessage("\nInquire Account");
					byte[] inquireAccountData = acos3.inquireAccount((byte) 0x00, referenceNum);
		            
					byte[] accountBuffer = new byte[4];
					byte[] accountNoBuffer = new byte[6];
					byte[] dtBuffer = new byte[4];
					byte[] ttBuffer = new byte[4];
					byte[] amountBuffer2 = new byte[3];
					byte[] maxAmountBuffer = new byte[3];
					byte[] transactionData = new byte[13];
											
					// Copy Buffer Values
					System.arraycopy(inquireAccountData, 0, accountBuffer, 0, 4);
					System.arraycopy(inquireAccountData, 5, amountBuffer2, 0, 3);
					System.arraycopy(inquireAccountData, 8, accountNoBuffer, 0, 6);
					System.arraycopy(inquireAccountData, 14, maxAmountBuffer, 0, 3);
					System.arraycopy(inquireAccountData, 17, dtBuffer, 0, 4);
					System.arraycopy(inquireAccountData, 21, ttBuffer, 0, 4);
										
					byte[] acosCertificate = new byte[referenceNum.length + inquireAccountData.length];		
					System.arraycopy(referenceNum, 0, acosCertificate, 0, referenceNum.length);
					System.arraycopy(inquireAccountData, 0, acosCertificate, referenceNum.length, inquireAccountData.length);
					
					displayMessage("\nVerify Inquire Account");	
					acos6.verifyInquireAccount(accountFlag, acosCertificate);
					
					// Calculate
					amountBuffer[0] = (byte) ((debitAmount / 256 / 256) % 256);
					amountBuffer[1] = (byte) ((debitAmount / 256) % 256);
					amountBuffer[2] = (byte) (debitAmount % 256);
													
					// Copy Buffer Values
					System.arraycopy(amountBuffer, 0, transactionData, 0, 3);
					// Same 13-byte layout as Credit, except that ttBuffer fills bytes 3-6.
					System.arraycopy(ttBuffer, 0, transactionData, 3, 4);
					System.arraycopy(accountNoBuffer, 0, transactionData, 7, 6);
	
					displayMessage("\nPrepare account transaction");
					// The SAM's reply refills accountBuffer, amountBuffer2 and ttBuffer from
					// offsets 0-3, 4-6 and 7-10. The last argument is 0xE6 here, where Credit
					// passes 0xE2.
					prepareTransactionBuffer = acos6.prepareAccountTransaction(accountFlag, transactionData, (byte) 0xE6);
					
					// Copy Buffer Values for Debit
					System.arraycopy(prepareTransactionBuffer, 0, accountBuffer, 0, 4);
					System.arraycopy(prepareTransactionBuffer, 4, amountBuffer2, 0, 3);
					System.arraycopy(prepareTransactionBuffer, 7, ttBuffer, 0, 4);
				
					displayMessage("\nDebit");	
					// Only the first four bytes of the returned debit certificate are used below.
					debitCertificate = acos3.debit(accountBuffer, amountBuffer2, ttBuffer, (byte) 0x01);
				
					// Generate Certificate Data
					remainingBalance = balance - debitAmount;
			
					// Calculate the new balance
					amountBuffer[0] = (byte) ((remainingBalance / 256 / 256) % 256);
					// Same big-endian split as the amount. For example, a balance of 500 minus 120
					// gives 380, which becomes 0x00, 0x01, 0x7C (256 + 124).
					amountBuffer[1] = (byte) ((remainingBalance / 256) % 256);
					amountBuffer[2] = (byte) (remainingBalance % 256);
																
					// Layout: debit certificate bytes 0-3, the SAM's amount 4-6, the new balance
					// 7-9, account number 10-15 and ttBuffer 16-19, for 4 + 3 + 3 + 6 + 4 = 20
					// bytes.
					byte[] certificateData = new byte[20];
					
					// Copy Buffer Values
					System.arraycopy(debitCertificate, 0, certificateData, 0, 4);
					System.arraycopy(amountBuffer2, 0, certificateData, 4, 3);
					System.arraycopy(amountBuffer, 0, certificateData, 7, 3);
					System.arraycopy(accountNoBuffer, 0, certificateData, 10, 6);
					System.arraycopy(ttBuffer, 0, certificateData, 16, 4);
					
					displayMessage("\nVerify ACOS Inquire Account");	
					acos6.verifyDebitCertificate(accountFlag, certificateData);		
				
					// Shows the locally computed balance; no fresh inquiry is made after the
					// debit.
					textFieldInquireBalance.setText(Integer.toString(remainingBalance));	
				} catch (CardException e) {
					displayErrorMessage(PcscProvider.getScardErrorMessage(e));										
				} catch (Exception e) {		
					displayErrorMessage(e.getMessage() + "\r\n");										
				} 
			}	
		});
	}
	
	/**
	 * Restores the state before Initialize; it runs from the constructor and from Reset. The log
	 * is cleared first, so "Program Ready" ends up as its only line.
	 */
	void resetControls() {
		textArea.setText("");
		btnInitialize.setEnabled(true);
		btnConnect.setEnabled(false);
		buttonReset.setEnabled(false);
		comboBoxACOSCardReader.removeAllItems();
		comboBoxACOSCardReader.setEnabled(false);
		comboBoxSAMCardReader.removeAllItems();
		comboBoxSAMCardReader.setEnabled(false);

		btnMutualAuthentication.setEnabled(false);
		textFieldSamGlobalPin.setEditable(false);
		textFieldSamGlobalPin.setText("");
		
		btnSubmitPIN.setEnabled(false);
		textFieldAcosCardPin.setEditable(false);
		textFieldAcosCardPin.setText("");
		
		btnChangePIN.setEnabled(false);
		textFieldAcosNewPin.setEditable(false);
		textFieldAcosNewPin.setText("");
		
		// Disabling the tab recursively also blanks its text fields, including the balance values.
		setEnabled(panelAccount, false);
		
		displayMessage("Program Ready");
	}
	
	/**
	 * A two-argument overload, separate from JFrame's own setEnabled(boolean), so calls with a
	 * component reach this method. Every Swing component is a Container, so the recursion visits
	 * each nested child. Disabling empties JTextFields, but enabling does not restore their text.
	 */
	void setEnabled(Component component, boolean value) {
		component.setEnabled(value);
		if (!value && component instanceof JTextField) {
			((JTextField) component).setText("");
		}
		if (component instanceof Container) {
			Component[] components = ((Container) component).getComponents();
			//recursively set enabled for each child component of the container
			for (int i = 0; i < components.length; i++) {
				if (components[i] != null) {
					setEnabled(components[i], value);
				}
			}
		}
	}
	
	/**
	 * Accepts only text of exactly lengthNeeded hex digits, as Helper.getBytes takes. On failure it
	 * shows a dialog, moves focus to the field and returns false.
	 */
	public static boolean checkLength(JTextField textField, int lengthNeeded, String fieldName) {
		// Empty text matches the first pattern but fails the length test. It then fails the
		// one-or-more pattern, so it gets the "numeric" message. "12G4" fails the hex pattern and
		// also gets the "numeric" message. "1234", when 16 is needed, is all hex and gets the
		// length message instead.
		if (textField.getText().length() != lengthNeeded || !textField.getText().matches("\\p{XDigit}*")) {
			if (!textField.getText().matches("\\p{XDigit}+")) {
				JOptionPane.showMessageDialog(textField.getTopLevelAncestor(), "Please key-in numeric value for " + fieldName);
			} else {
				JOptionPane.showMessageDialog(textField.getTopLevelAncestor(), "Invalid input length. Length must be " + lengthNeeded);
			}
			textField.requestFocus();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Every log entry ends with CRLF. Messages that begin with "\n" therefore leave a
	 * blank-looking break before them.
	 */
	void displayMessage(String message) {
		textArea.append(message + "\r\n");
	}
	
	/**
	 * The modal dialog blocks until it is dismissed; only then is the message appended to the log.
	 */
	void displayErrorMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "Failed", JOptionPane.ERROR_MESSAGE);
		displayMessage(message);
	}
	
	/**
	 * Marks outgoing APDUs with "<<" in the log, for both readers.
	 */
	public void onSendCommand(ReaderEvent.TransmitApduEventArg arg) {
		displayMessage("<< " + arg.getAsString(true));
	}

	/**
	 * Marks incoming responses with ">>" in the log, for both readers.
	 */
	public void onReceiveCommand(ReaderEvent.TransmitApduEventArg arg) {
		displayMessage(">> " + arg.getAsString(true));
	}
}
