/*
 * Provides a modeless Swing dialog for creating or editing one calendar appointment across five
 * tabs: appointment, recurrences, note, attendees/rights and links. Callers first select an entry
 * through handleListSelection or pass one to setCalDatasetToRegisters, which clones it into
 * calDataset and fills every tab. Passing null there starts a new entry with defaults instead. On
 * Ok, a new entry is gathered back from the tabs, checked, expanded into its repeated copies and
 * added to calData. An edited entry is only written back into the clone, and the listeners receive
 * it through a DialogCloseEvent. The count field tracks how many entries exist, so the dialog can
 * refuse to exceed maxCount.
 */
package com.galvavo.alphaagent.calendar.appointmentdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.RegisterAuthorisations;
import com.galvavo.alphaagent._main.dlg.RegisterNote;
import com.galvavo.alphaagent._main.status.StatusPanel;
import com.galvavo.alphaagent.calendar.CalendarPanel;
import com.galvavo.alphaagent.calendar.L;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.swing.JDialogEx;
import com.galvavo.lib.util.MessageDlg;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.RecurranceInfo;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AppointmentDlg extends JDialogEx implements Constants, IPropertyCSPConstants, ActionListener, WindowListener, ChangeListener
{
	private static final Logger logger = Logger.getLogger(AppointmentDlg.class.getName());
	
	private CalendarPanel calendarPanel;
	private StatusPanel statusPanel;
	private JButton okButton;
	private JButton cancelButton;
	private PropertyData propertyData=PropertyData.getInstance();
	
	private RegisterAppointment registerAppointment;
	private RegisterRecurrances registerRecurrances;
	private RegisterNote registerNote;
	private RegisterAuthorisations registerAuthorisations;
	private RegisterLinks registerLinks;
	private DateTime defaultDateTime;
	
	private CalData calData;
	
	/**
	 * The working copy that the tabs read and write. origCalDataset keeps the entry it was cloned
	 * from, so cancelling leaves that entry untouched.
	 */
	private CalDataset calDataset=null;
	private CalDataset origCalDataset=null;
	private DateTimeTools dateTimeTools;
	private JTabbedPane tabbedPane;
	/**
	 * Starts at calData.size() and is raised once per entry this dialog adds. It is shown in the
	 * status panel against maxCount.
	 */
	private int count;
	private int maxCount=Integer.MAX_VALUE;
	/**
	 * Stays 1 unless a new appointment is actually saved, which sets it to 0.
	 */
	private int result=1;
	private boolean dirty=false;
	private boolean bSharedWithAttendees=false;
	private boolean editingNew=false;
	
	/** Creates a new instance of AppointmentDlg */
	
	public AppointmentDlg(MainPane mainPane, CalendarPanel calendarPanel, CalData calData, DateTime defaultDateTime) 
	{
		super(mainPane.getMainFrame(), "Termine bearbeiten", false);
        logger.entering(AppointmentDlg.class.getName(), "", "");
		
		this.calendarPanel = calendarPanel;
		this.calData = calData;
		this.defaultDateTime = defaultDateTime;
		
		statusPanel=mainPane.getStatusPanel();
		count=calData.size();
		setFont(mainPane.getDialogFont());
		addWindowListener(this);
		dateTimeTools = new DateTimeTools();
		
		Container contentPane=getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		tabbedPane=new JTabbedPane();
		tabbedPane.addChangeListener(this);
		tabbedPane.setFont(mainPane.getDialogFont());
		
		logger.finest("Creating registerAppointment...");
		registerAppointment = new RegisterAppointment(this, defaultDateTime);
		tabbedPane.addTab("Termin", registerAppointment);
		registerAppointment.addTermineToList(calData);
		
		logger.finest("Creating registerRecurrances...");
		registerRecurrances = new RegisterRecurrances();
		tabbedPane.addTab("Wiederholungen", registerRecurrances);
		
		logger.finest("Creating registerNote...");
		registerNote=new RegisterNote();
		tabbedPane.addTab(L.get("AppointmentDlg.Note"), registerNote);
		
		logger.finest("Creating registerAuthorisation...");
		registerAuthorisations=new RegisterAuthorisations(this, mainPane.getUserData());
		tabbedPane.addTab("Teiln./Rechte", registerAuthorisations);
		
		logger.finest("Creating registerLinks...");
		registerLinks=new RegisterLinks(this, mainPane);
		tabbedPane.addTab("Verkn\u00fcpfungen", registerLinks);
		
		contentPane.add(tabbedPane,BorderLayout.CENTER);
		
		
		logger.finest("Creating Buttons...");
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));
		okButton=new JButton("Ok");
		okButton.addActionListener(this);
		okButton.setEnabled(false);
		buttonPanel.add(okButton);
		cancelButton=new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel,BorderLayout.SOUTH);
		
		logger.finest("Setting screen position and size...");
		Dimension screenSize = getToolkit().getScreenSize();		
		Point pos = mainPane.getLocation();
		Dimension wndSize = mainPane.getSize();
		// Centres a 440x336 area over the main pane. pack() then sets the real size, keeping this
		// top-left corner.
		setLocation(pos.x + (wndSize.width - 440)/2, pos.y + (wndSize.height - 336)/2);
		
		pack();
        logger.exiting(AppointmentDlg.class.getName(), "", "");
	}
	
	
	public void actionPerformed(ActionEvent event)
	{
		AuthorisationInfo ai=null;
		DialogCloseEvent evt=null;
		
		if(event.getSource()==okButton)
		{
			boolean ok=true;
			
			// Only a new entry is validated and inserted here. The edit branch below only updates
			// the clone for whoever handles the close event.
			if(editingNew)
			{				
				// Records whether the current user is among the selected attendees. If not, the
				// first entry is removed from calData again right after it is added.
				boolean isAttendee=false;
				for(int i=0;i<registerAuthorisations.getAttendees().length;i++)
				{
					if(registerAuthorisations.getAttendees()[i]==CurUser.getUserId())
					{
						isAttendee=true;
					}
				}
				
				// Each tab fills its own fields into the same dataset, so the tabs pass it along
				// one after another.
				calDataset=registerAppointment.getCalDataset(calDataset);
				calDataset.strDescription=registerNote.getNote();
				calDataset.ai=registerAuthorisations.getAuthorisationInfo(calDataset.ai);
				calDataset=registerLinks.getCalDataset(calDataset);
				
				if(calDataset.strSummary.length()==0)
				{
					JOptionPane.showMessageDialog(this, "Es muss eine Kurzbeschreibung vorhanden sein!");
					ok=false;
				}
				else
				{
					int nAttendees=calDataset.ai.getAttendees().length;
					
					// A single attendee gets group id 0. With several attendees an existing id is
					// kept, and a fresh unique id is created only when none is set.
					if(calDataset.ai.getAttendees().length == 1)
					{
						calDataset.setGroupId(0);
					}
					else
					{
						if(calDataset.getGroupId()==0)
						{
							calDataset.setGroupId(Tools.getUniqueId());
						}
					}
					
					
					RecurranceInfo rcInfo=registerRecurrances.getRecurranceInfo();
					if(rcInfo.nPeriod==2) // woechentlich: am gewaehlten Wochentag beginnen
					{
						// Moves a weekly series forward to the chosen weekday. For example,
						// nDayOfWeek 3 with a start on weekday 1 gives (3+7-1)%7 = 2, so start,
						// end and dtA all shift two days.
						int nShift=(rcInfo.nDayOfWeek+7-dateTimeTools.getDayOfWeek(calDataset.dtS.year, calDataset.dtS.mon, calDataset.dtS.day, 1))%7;
						if(nShift>0)
						{
							calDataset.dtS=dateTimeTools.getDiffDateTime(calDataset.dtS, nShift);
							calDataset.dtE=dateTimeTools.getDiffDateTime(calDataset.dtE, nShift);
							// dtA is shifted only when its year is non-zero. The same test is used
							// for every copy below.
							if(calDataset.dtA.year!=0)
								calDataset.dtA=dateTimeTools.getDiffDateTime(calDataset.dtA, nShift);
						}
					}
					// Any series other than a single occurrence gets one shared recurrence id,
					// which computeRecurranceInfo later uses to find its members.
					if(rcInfo.nOccurrences!=1)
					{
						calDataset.lRecurrenceId=Tools.getUniqueId();
					}
					
					// The whole series is checked against the limit up front, so nothing is
					// inserted if it would not fit.
					if(count+rcInfo.nOccurrences>maxCount)
					{
						MessageDlg messageDlg=new MessageDlg("Ihre maximal zul\u00e4ssige Anzahl Termine w\u00fcrde \u00fcberschritten! Bitte l\u00f6schen Sie erst einige Termine oder wechseln Sie ins professionell Paket.", 1);
						messageDlg.setVisible(true);
						ok=false;
					}
					else
					{
						if(nAttendees>1)
						{
							setCursor(new Cursor(Cursor.WAIT_CURSOR));
							// The free/busy check runs only for shared entries. The user may still
							// confirm the conflict and go on.
							if(!calData.isDateFreeForAll(calDataset))
							{
								setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
								if(JOptionPane.showConfirmDialog(this, 
									"Der Termin ist bei einigen der Teilnehmer nicht frei.\n"+
									"Termin trotzdem hinzuf\u00fcgen?","Achtung!",JOptionPane.YES_NO_OPTION)
									==JOptionPane.YES_OPTION)
								{
									setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
								}
								else
								{
									ok=false;
								}
							}
						}
						
						if(ok)
						{
							statusPanel.setCounter(++count, maxCount);
							calData.sortedAdd(calDataset, true);
							if(!isAttendee)
							{
								calData.delete(calDataset, false, false);
							}
							
            				// Steps one unit at a time for nOccurrences*nFactor-1 iterations, but
            				// stores a copy only when i is a multiple of nFactor. For example, 3
            				// occurrences every 2 weeks loops i=1..5 and adds copies at i=2 and
            				// i=4, which with the original makes 3.
            				if (rcInfo.nOccurrences>1) 
							{					
								// Days the previous monthly step was pulled back. They are added
								// to the next month's length, so a series starting on the 31st
								// returns to the 31st where the month allows it.
								int nAcc=0;		// Tage, die beim letzten Schritt über den Folgemonat hinausgingen
								
								CalDataset cd1=calDataset.clone();
								CalDataset cd2;
								for (int i=1; i<rcInfo.nOccurrences*rcInfo.nFactor; i++) 
								{
									cd2=cd1.clone();
									cd1=cd2;
			
									// The uId rises by one per iteration, including the ones that
									// store nothing. Stored copies are therefore nFactor apart.
									cd2.setUId(cd2.getUId()+1);
									if (rcInfo.nPeriod!=4) // jährliche Wiederholung wird anders behandelt
									{ 
										int nSum=0;					// Summe der Differenzen in Tagen
										// Tägliche, wöchentliche oder monatliche Wiederholung
										if (rcInfo.nPeriod==1) 
										{
											nSum=1;		
										} 
										else if (rcInfo.nPeriod==2) 
										{
											nSum=7; 
										} 
										else if (rcInfo.nPeriod==3) 
										{
											if (rcInfo.nSpecified>0) // n-ter Wochentag im Folgemonat
											{
												DateTime dt;
												nSum=0;
			
												// Counts days until the date reaches the next month,
												// so nSum first points to the first day of the
												// following month.
												do 
												{
													nSum++;
													dt=dateTimeTools.getDiffDateTime(cd1.dtS, nSum);
												} while (dt.mon==cd1.dtS.mon);
			
												int nSumNormal=nSum;
												// Walks to the nSpecified-th matching weekday in the
												// following month. If the last match would spill
												// into the month after, the previous match is kept,
												// so a 5th weekday falls back to the 4th.
												for (int j=0; j<rcInfo.nSpecified; j++) 
												{
													while (dateTimeTools.getDayOfWeek(cd1.dtS.year, cd1.dtS.mon, cd1.dtS.day+nSumNormal, 1)!=rcInfo.nDayOfWeek) 
													{
														nSumNormal++;
													}
	
													if (j<rcInfo.nSpecified-1)
													{
														nSum=nSumNormal;
														nSumNormal++;
													} 
													else // beim letzten wird geprüft, ob er noch im Folgemonat liegt
													{
														if (dateTimeTools.getDiffDateTime(cd1.dtS, nSumNormal).mon==dt.mon)
														{
															nSum=nSumNormal;
														}
													}
												}
											} 
											else
											{		// Länge dieses Monats plus nAcc
												// A plain monthly step uses the current month's
												// length plus any carry. For example, Jan 31 plus 31
												// lands on Mar 3 in a non-leap year. The loop below
												// pulls it back to Feb 28, leaving nSum 28 and nAcc
												// 3, so the next step is 28+3 = 31, giving Mar 31.
												nSum=dateTimeTools.getDaysOfMonth(cd1.dtS.year,cd1.dtS.mon)+nAcc;
											}
										}
			
										// Tage über den Folgemonat hinaus zurücknehmen und in nAcc merken
										nAcc=0;
										int nMon=cd1.dtS.mon;
										cd1.dtS=dateTimeTools.getDiffDateTime(cd1.dtS, nSum);
										while (cd1.dtS.mon>(nMon+1)) 
										{
											cd1.dtS=dateTimeTools.getDiffDateTime(cd1.dtS, -1);
											nSum--;
											nAcc++;
										}
			
										// End and dtA move by the corrected nSum, so each copy
										// keeps its original duration.
										cd1.dtE=dateTimeTools.getDiffDateTime(cd1.dtE, nSum);
										if (calDataset.dtA.year!=0) 
										{
											cd1.dtA=dateTimeTools.getDiffDateTime(cd1.dtA, nSum);
										}
										
									} 
									else // bei jährlicher Wiederholung wird direkt das Jahr hochgezählt
									{
										// Yearly steps change only the year field and leave month
										// and day as they are.
										cd1.dtS.year++;
										cd1.dtE.year++;
										if (cd1.dtA.year!=0) 
										{
											cd1.dtA.year++;
										}
									}
									
									if (i%rcInfo.nFactor==0)
									{
										// Every stored copy gets its own new group id rather than
										// the first entry's one.
										cd1.setGroupId(Tools.getUniqueId());
										calData.sortedAdd(cd1, true);
										
										statusPanel.setCounter(++count, maxCount);
									}
								}
							}
						}
					}
				}
				
				if(!ok)
				{
					return;
				}
				// A successful insert also sends CLOSE_CANCEL. The entries are already in calData,
				// and result 0 tells callers that something was saved.
				result=0;
				evt=new DialogCloseEvent(DialogCloseEvent.CLOSE_CANCEL, this, calendarPanel, null);
			}
			else
			{
				if(bSharedWithAttendees)
				{
					// Changing an entry that has attendees affects their copies too, so the user
					// must confirm with Ok first.
					if(JOptionPane.showConfirmDialog(this, 
						"Bei Best\u00e4tigung mit Ok werden auch die Termine der anderen Teilnehmer ge\u00e4ndert!","Achtung!",JOptionPane.OK_CANCEL_OPTION)
						!=JOptionPane.OK_OPTION)
					{
						return;
					}
				}
				
				// The attendee comparison loop below has no effect on the outcome: the new
				// authorisation info is assigned in every case.
				ai=registerAuthorisations.getAuthorisationInfo(calDataset.ai);
				if(ai.getAttendees().length==calDataset.ai.getAttendees().length)
				{
					for(int i=0;i<ai.getAttendees().length;i++)
					{
						if(ai.getAttendees()[i]!=calDataset.ai.getAttendees()[i])
						{
							break;
						}
					}
				}
				calDataset.ai=ai;
				calDataset=registerAppointment.getCalDataset(calDataset);
				calDataset.strDescription=registerNote.getNote();
				calDataset=registerLinks.getCalDataset(calDataset);
				evt=new DialogCloseEvent(DialogCloseEvent.CLOSE_OK, this, calendarPanel, null);
			}
		}
		
		if(event.getSource()==cancelButton)
		{
			evt=new DialogCloseEvent(DialogCloseEvent.CLOSE_CANCEL, this, calendarPanel, null);
		}
		
		// Both buttons close the dialog after notifying the listeners. An error return earlier
		// keeps it open for correction.
		fireDialogClose(evt);
		dispose();
	}
	
	public void stateChanged(ChangeEvent event)
	{
		// Fills a fresh dataset from the appointment tab when the recurrence tab is opened. The
		// recurrence tab then sees the current start without the working copy being changed.
		if (tabbedPane.getSelectedComponent()==registerRecurrances)
		{
			CalDataset cd=new CalDataset();
			
			CalDataset cd2=registerAppointment.getCalDataset(cd);
			registerRecurrances.setCalDataset(cd2);
		}
	}
	
	public void windowActivated(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowClosing(WindowEvent event)
	{ 
		// Closing the window disposes of it without firing a close event, so listeners are not
		// told.
		dispose();
	}
	public void windowDeactivated(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
	
	
	/**
	 * Bei der Auswahl eines Termins soll der Klon dieses Termins bearbeitet werden.
	 */
	public void handleListSelection(long uId)
	{
		// Linear search by uId that takes the first match. An unknown uId leaves the current
		// selection and tabs as they were.
		for(int n=0;n<calData.size();n++)
		{
			if(calData.cdElementAt(n).getUId()==uId)
			{
				origCalDataset=calData.cdElementAt(n);
				calDataset=origCalDataset.clone();
				setCalDatasetToRegisters(calDataset);
				break;
			}
		}
	}
	
	
	public void setTab(String s)
	{
		tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(s));
	}
	
	
	public CalDataset getCalDataset()
	{
		return calDataset;
	}
	
	
	public CalDataset getOrigCalDataset()
	{
		return origCalDataset;
	}
	
	
	/**
	 * Überträgt einen Klon des übergebenen Termins in alle Register.
	 * Bei null wird ein neuer Termin mit Vorgabewerten angelegt.
	 */
	public void setCalDatasetToRegisters(CalDataset newCalDataset)
	{
		// Every call resets the mode. A setEditNew call made before this one is therefore
		// overwritten.
		editingNew=false;
		
		// neuer Termin mit Vorgabewerten aus den Properties
		if(newCalDataset==null)
		{
			editingNew=true;
			newCalDataset=new CalDataset();
			newCalDataset.dtS=defaultDateTime;
			
			newCalDataset.nCategory=propertyData.getPropertyInt("calendar", "DefaultCategory", 0);
			
			boolean write=propertyData.getPropertyBoolean("calendar", "DefaultWriteAccess", true);
			String groupName=propertyData.getProperty("calendar", "DefaultGroup", "");
			if(groupName.length()>0)
			{
				// DefaultGroup must hold a numeric group id, because it is parsed with
				// Long.parseLong.
				long[] groupIds={Long.parseLong(groupName)};
				newCalDataset.ai.setGroupIds(groupIds);
			}
			// The DefaultWriteAccess property chooses access level 3 when true and 2 otherwise.
			// Level 3 is the one canWrite accepts below.
			newCalDataset.ai.setAccess(write?(byte)3:(byte)2);
		}
		else
		{
			setTitle("Termin '"+newCalDataset.strSummary+"' bearbeiten");
			// For an existing series, the recurrence tab is prefilled with the count and interval
			// inferred from its sibling entries.
			if (newCalDataset.getRecurrenceId()!=0) 
			{
				RecurranceInfo rcInfo=computeRecurranceInfo(newCalDataset);
				if (rcInfo.nOccurrences>1) 
				{
					registerRecurrances.setRecurrances(rcInfo);
				}
			}
		}
		
		// Offline mode always blocks saving. Otherwise saving needs access level 3 or the current
		// user as creator, and also needs canModify to be true.
		boolean canWrite=RuntimeInfo.isOfflineMode()?false:(newCalDataset.ai.getAccess()==3 || newCalDataset.lCreatorId==CurUser.getUserId());
		origCalDataset=newCalDataset;
		calDataset=origCalDataset.clone();
		
		registerAppointment.setCalDataset(calDataset);
		registerRecurrances.setCalDataset(calDataset);
		registerAuthorisations.setAuthorisationInfo(calDataset.ai);
		registerNote.setNote(calDataset.strDescription);
		registerLinks.setCalDataset(calDataset);
		
		boolean canMove=calDataset.canModify();
		okButton.setEnabled(canMove && canWrite);
		
		if(editingNew)
		{
			// New entries may define recurrences, while existing ones get mode 0 on the recurrence
			// tab.
			registerRecurrances.setEnableMode(1);
			registerAuthorisations.setEnableMode(2);
			bSharedWithAttendees=false;
		}
		else
		{
			bSharedWithAttendees=origCalDataset.hasAttendees();
			registerRecurrances.setEnableMode(0);
			registerAuthorisations.setEnableMode(2);
		}
	}
	
	// ermittelt aus den Terminen mit gleicher recurrenceId Anzahl und Intervall der Wiederholung
	private RecurranceInfo computeRecurranceInfo(CalDataset cd)
	{
		RecurranceInfo rcInfo=new RecurranceInfo(); // auf default-Werte setzen
		
		/*
		 * Nummer feststellen
		 */
		int nNum=0;
		// Counts every entry in calData that shares the recurrence id, including cd itself.
		for (int i=0; i<calData.size(); i++) 
		{
			CalDataset cd2=calData.cdElementAt(i);
			if (cd2.getRecurrenceId()==cd.getRecurrenceId()) 
			{
				nNum++;
			}
		}
		
		/*
		 * Intervall feststellen
		 */
		if (nNum>1) 
		{
			CalDataset cd1=null;
			int nAnz=0;
		
			rcInfo.nOccurrences=nNum;
			registerRecurrances.setRecurrances(rcInfo);
			
			/*
			 * ersten und zweiten Termin suchen
			 */
			for (int i=0; i<calData.size(); i++) 
			{
				CalDataset cd2=calData.cdElementAt(i);
				if (cd2.getRecurrenceId()==cd.getRecurrenceId()) 
				{
					nAnz++;
					if (nAnz==1) 
					{
						cd1=calData.cdElementAt(i);
					}
					
					if (nAnz==2) 
					{
						cd2=calData.cdElementAt(i);
						
						// The interval is guessed from the gap in days between the first two
						// members in calData order. For example, 730 gives yearly with factor 2,
						// 14 gives weekly with factor 2, 3 gives daily with factor 3, and 30 gives
						// monthly with factor 30/28 = 1.
						int nDiff=cd2.dtS.getDayNum()-cd1.dtS.getDayNum();	// Anzahl Tage
						// A gap divisible by 365 or 366 is tested first, so a 364-day gap, which
						// is divisible by 7, counts as 52 weeks rather than a year.
						if (nDiff%365==0 || nDiff%366==0) 
						{		

							rcInfo.nPeriod=4;
							rcInfo.nFactor=nDiff/365;
						} 
						else if (nDiff%7==0) 
						{			// bei Abstand in ganzen Wochen
							rcInfo.nPeriod=2;
							rcInfo.nFactor=nDiff/7;
						} 
						else 
						{
							if (nDiff<7) 
							{
								rcInfo.nPeriod=1;
								rcInfo.nFactor=nDiff;
							} 
							else 
							{
								rcInfo.nPeriod=3;
								rcInfo.nFactor=nDiff/28;
							}
						}
					}
				}
			}
		}
		
		return rcInfo;
	}
	
	public RecurranceInfo getRecurranceInfo()
	{
		// Reads the current settings straight from the recurrence tab rather than from the working
		// copy.
		return registerRecurrances.getRecurranceInfo();
	}
	
	public int getResult()
	{
		return result;
	}
	/**
	 * Forces the new-or-edit mode that decides which Ok branch runs. It must be called after
	 * setCalDatasetToRegisters to last.
	 */
	public void setEditNew(boolean b){
		editingNew=b;
	}
	
}
