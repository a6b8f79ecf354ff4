/*
 * Paints one day cell of a calendar view and turns mouse input on it into appointment actions.
 * Each paint runs paintDayHeader first. It draws the date, a holiday name or day-of-year and an
 * optional hour grid, and sets the layout values (grid top and bottom, pixels per hour, font
 * heights). paintAppointments then uses those values to place the day's entries from the shared
 * calData list and records each box in hitRegions. Mouse handlers map positions back through those
 * boxes to calData indices for tooltips, context menus, the appointment dialog and drag-and-drop
 * onto another day field. Press state lives in the owning DaysPanel objects, so mousePressed must
 * run before the click and release handlers.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.awt.ToolTip;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.DayFieldCalc;
import com.galvavo.libalphasi.calendar.PosAppointment;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.OS;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A Swing panel for a single day, listening to its own mouse events; when a drag ends, the sibling
 * fields are found again through panelFields.dayFields.
 */
final class DayField extends JPanel implements MouseListener, MouseMotionListener {
    /**
     * The day shown; other code reads it from the target field when an appointment is dropped. A
     * year of 0 marks a field without a day, which paintDay leaves blank.
     */
    DateTime date;
    private CalOptions options = CalOptions.getInstance();
    private ToolTip toolTip = null;
    private Color curMonthBackground;
    private Color notCurMonthBackground;
    private Color todayBackground;
    /**
     * Holds the standard and big font heights and the pixel height of one hour; paintDayHeader
     * passes new font sizes to it on each paint and, with a time grid, sets the hour height.
     */
    private DayFieldCalc calc = new DayFieldCalc();
    /**
     * Background picked by the last paintDayHeader (today, viewed month or other month);
     * paintAppointments reuses it for the overflow marker and paintDayHeader darkens it for the
     * grid lines.
     */
    private Color currentBackground;
    private Color textColor;
    /**
     * Two characters per weekday, sliced by weekday index times two in paintDayHeader.
     */
    private String weekdayNames;
    /**
     * Layout rows set by paintDayHeader: the header's height, where the hour grid starts and the
     * row below it for late entries; mouseClicked also reads gridTop.
     */
    private int headerHeight;
    private int gridTop;
    private int gridBottom;
    private int width;
    private int height;
    /**
     * Pixel width of "88" in the bold header font, 20 until the first header paint; in mode 3 the
     * appointment strip starts after it.
     */
    private int dayNumberWidth = 20;
    /**
     * Decided anew in every paintDay from the cell height and the ShowTime settings; when false
     * the header draws no hours and appointments are listed line by line.
     */
    private boolean showTimeGrid;
    /**
     * True only while the grid labels every hour (step 1), which is when half-hour lines are drawn
     * and mouseClicked may pick minute 30.
     */
    private boolean halfHourMark;
    /**
     * Set at the start of every paintDay, even for fields without a day.
     */
    boolean painted = false;
    final DaysPanel panel;
    /**
     * PosAppointment boxes of the entries drawn in the last paint, in drawing order; cleared and
     * refilled by paintAppointments and searched by findAppointmentAt.
     */
    private Vector hitRegions = new Vector();
    private PropertyData properties;
    /**
     * Bit set from the holiday lookup for date: 0 is a normal day, any positive value switches the
     * text colour, and bits above bit 0 pick the name shown in the header.
     */
    private long holidayFlags;
    private int dayOfYear;
    /**
     * Reused each paint as the exclusive upper bound of the day: same year and month, day plus
     * one.
     */
    private DateTime dayEnd = new DateTime();
    /**
     * Two DaysPanel references are kept: panel carries data, settings and the shared press
     * coordinates, while panelFields owns the field array, the pressed field and the current-day
     * bookkeeping.
     */
    private DaysPanel panelFields;

    /**
     * setDate comes last because it needs panel.dateTools and properties, both assigned first.
     * Font heights start at DefaultFontHeight (12 by default) and 4 more, and shrink by 2 and 4
     * when bit 0 of OS.getOS() is set, so 12 and 16 become 10 and 12.
     */
    public DayField(DaysPanel days, DaysPanel panel, DateTime dateTime, PropertyData propertiesArg) {
        this.panel = days;
        this.panelFields = panel;
        this.properties = propertiesArg;
        addMouseListener(this);
        addMouseMotionListener(this);
        this.curMonthBackground = new Color(propertiesArg.getPropertyColorInt("calendar", "BackgroundCurMonth", new Color(242, 242, 242).getRGB()));
        this.notCurMonthBackground = new Color(propertiesArg.getPropertyColorInt("calendar", "BackgroundNotCurMonth", new Color(222, 222, 222).getRGB()));
        this.todayBackground = new Color(propertiesArg.getPropertyColorInt("calendar", "BackgroundToday", new Color(255, 255, 223).getRGB()));
        this.calc.setStdFontHeight(propertiesArg.getPropertyInt("calendar", "DefaultFontHeight", 12));
        this.calc.setBigFontHeight(this.calc.getStdFontHeight() + 4);
        if ((OS.getOS() & 1) == 1) {
            this.calc.setStdFontHeight(this.calc.getStdFontHeight() - 2);
            this.calc.setBigFontHeight(this.calc.getBigFontHeight() - 4);
        }
        // The default holds 14 characters, two per weekday.
        this.weekdayNames = days.settings.getSectionProperty("German", "Weekdays", "MoDiMiDoFrSaSo");
        setDate(dateTime);
    }

    private Color getCategoryColor(int category) {
        // Builds a two-digit, one-based key: category 0 reads CategoryColor01, category 9 reads
        // CategoryColor10; a missing key gives white.
        int rh = category + 1;
        return this.panel.mainPane.getPropertyColor("calendar", new StringBuilder("CategoryColor").append(rh > 9 ? String.valueOf(rh) : new StringBuilder("0").append(rh).toString()).toString(), Color.white);
    }

    @Override // java.awt.event.MouseListener
    public final void mouseEntered(MouseEvent e) {
        // DaysPanel.counter holds a cursor type: 13 (Cursor.MOVE_CURSOR) while an appointment is
        // dragged, 0 after release, so a field entered during a drag shows the move cursor.
        setCursor(new Cursor(DaysPanel.counter));
    }

    @Override // java.awt.event.MouseListener
    public final void mouseExited(MouseEvent e) {
        hideToolTip();
        // Setting the shared press X to -99, outside the field's coordinates, makes the 4-pixel
        // click test in mouseReleased fail for a release inside the field, so a press that left
        // the field is not taken as a plain click.
        this.panel.reserved1 = -99;
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override // java.awt.event.MouseMotionListener
    public final void mouseDragged(MouseEvent e) {
        // defaultMode is the calData index found by mousePressed, -1 on empty space; only a drag
        // that started on an appointment switches to the move cursor.
        if (DaysPanel.defaultMode >= 0) {
            DaysPanel.counter = 13;
            setCursor(new Cursor(Cursor.MOVE_CURSOR));
        }
    }

    @Override // java.awt.event.MouseMotionListener
    public final void mouseMoved(MouseEvent e) {
        // The old tooltip goes on every move, so a tooltip stays only while the mouse rests; a new
        // one is built for the entry under the cursor at screen coordinates.
        hideToolTip();
        Point p = getLocationOnScreen();
        int nr = findAppointmentAt(e.getX(), e.getY());
        if (nr < 0) {
            return;
        }
        String str = this.panel.calData.cdElementAt(nr).toString(14, this.date.year);
        this.toolTip = new ToolTip(this.panel.mainPane.getMainFrame(), str, p.x + e.getX(), p.y + e.getY(), 500L, 5000L);
    }

    @Override // java.awt.event.MouseListener
    public final void mouseClicked(MouseEvent e) {
        // Fields whose date compares equal to DaysPanel.nowTime ignore clicks; mousePressed and
        // mouseReleased apply the same check.
        if (DaysPanel.nowTime.compare(this.date) == 0) {
            return;
        }
        int nr = findAppointmentAt(e.getX(), e.getY());
        DateTime dt = new DateTime(this.date);
        // Turns the press Y stored by mousePressed into a time when the press lay on the grid,
        // after subtracting a fixed offset (4 more in mode 2). Example: font 12 gives yDiff 4;
        // with gridTop 40, hour height 20, startHour 8 and press Y 94, (94 - 40 - 4) / 20 = 2
        // gives 10:00.
        if (this.showTimeGrid && this.panel.reserved2 >= this.gridTop) {
            int yDiff = ((this.calc.getStdFontHeight() - 1) / 2) - 1;
            if (this.panel.mode == 2) {
                yDiff += 4;
            }
            dt.hour = this.panel.startHour + ((this.panel.reserved2 - this.gridTop) - yDiff) / this.calc.getDyHour();
            // Adding half an hour before dividing reaches the next hour only in the lower half of
            // an hour: in the example (50 + 10) / 20 = 3, so minute 30 is set.
            if (this.halfHourMark && this.panel.startHour + (((this.panel.reserved2 - this.gridTop) - yDiff) + (this.calc.getDyHour() / 2)) / this.calc.getDyHour() > dt.hour) {
                dt.min = 30;
            }
            // Presses below the last hour clamp to 23:59 instead of hour 24 or more.
            if (dt.hour >= 24) {
                dt.hour = 23;
                dt.min = 59;
            }
        }
        // Modifier values 4 and 16 are BUTTON3_MASK and BUTTON1_MASK, so only a bare right or bare
        // left button is handled; with any extra key held the value differs and the click is
        // dropped.
        switch (e.getModifiers()) {
            case 4:
                hideToolTip();
                if (nr >= 0) {
                    long nUId = this.panel.calData.cdElementAt(nr).getUId();
                    // The first entry with the hit UId is index nr itself, since findAppointmentAt
                    // also returns the first such index; that dataset is handed over before the
                    // menu opens.
                    for (int i = 0; i < this.panel.calData.size(); i++) {
                        if (this.panel.calData.cdElementAt(i).getUId() == nUId) {
                            this.panel.calendarPanel.setDatasetBeforeContextMenu(this.panel.calData.cdElementAt(i));
                            new AppointmentContextMenu(this, this.panel.calendarPanel, e.getX(), e.getY(), nUId);
                            return;
                        }
                    }
                }
                // Reached only on empty space: a single "Neu" entry whose payload is the time
                // computed from the press position.
                new ContextMenu(this, new String[]{"Neu"}, new boolean[]{true}, e.getX(), e.getY(), new Object[]{dt}, new DayFieldMenuListener(this));
                return;
            case 16:
                if (e.getClickCount() == 2) {
                    // A double click on empty space passes -1 instead of a UId, with dt as the
                    // proposed time.
                    long nUId2 = -1;
                    if (nr >= 0) {
                        nUId2 = this.panel.calData.cdElementAt(nr).getUId();
                    }
                    this.panel.calendarPanel.showAppointmentDlg(dt, nUId2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // java.awt.event.MouseListener
    public final void mousePressed(MouseEvent e) {
        if (DaysPanel.nowTime.compare(this.date) == 0) {
            return;
        }
        // Stored on the shared panel, where mouseClicked, mouseReleased and mouseExited read or
        // reset it.
        this.panel.reserved1 = e.getX();
        this.panel.reserved2 = e.getY();
        this.panelFields.mousePressedField = this;
        // Index of the entry under the press, or -1; mouseDragged and the drop code in
        // mouseReleased check it.
        DaysPanel.defaultMode = findAppointmentAt(this.panel.reserved1, this.panel.reserved2);
    }

    @Override // java.awt.event.MouseListener
    public final void mouseReleased(MouseEvent e) {
        if (DaysPanel.nowTime.compare(this.date) == 0) {
            return;
        }
        // Counter 0 is the default cursor, so fields entered from now on no longer show the move
        // cursor.
        DaysPanel.counter = 0;
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Day selection and drops react only to a bare left button release.
        if (e.getModifiers() != 16) {
            return;
        }
        int dayMouseUpX = e.getX();
        int dayMouseUpY = e.getY();
        // The release arrives at the pressed field, which becomes the current day. Listeners are
        // told and the caption follows. The previous current field repaints to lose its sunken
        // edge, and this field is recorded as the last current one.
        if (this.date.compare(this.panel.dtCur) != 0) {
            firePropertyChange("DayChanged", this.panel.dtCur, this.date);
            this.panelFields.changeDtCur(this.date);
            this.panel.calendarPanel.setCaption(this.panel.dtCur);
            repaint();
            if (this.panelFields.getLastCurDayField() != null) {
                this.panelFields.getLastCurDayField().repaint();
            }
            this.panelFields.setLastCurDayField(this);
        }
        // A release within 4 pixels of the press on both axes counts as a click and ends here:
        // press (50,60) and release (53,57) only repaint, while a 5-pixel move goes on to the
        // drop.
        if (this.panel.reserved1 >= dayMouseUpX - 4 && this.panel.reserved1 <= dayMouseUpX + 4 && this.panel.reserved2 >= dayMouseUpY - 4 && this.panel.reserved2 <= dayMouseUpY + 4) {
            repaint();
            return;
        }
        if (this.panelFields.getDayFieldMousePressed() == null) {
            return;
        }
        // A drop needs both a pressed field and an entry under the press.
        if (DaysPanel.defaultMode < 0) {
            return;
        }
        CalDataset cd = this.panel.calData.cdElementAt(DaysPanel.defaultMode);
        // Entries that cannot be modified stay where they are and the user gets a message.
        if (!cd.canModify()) {
            JOptionPane.showMessageDialog(this, "Sie haben keine Rechte diesen Termin zu verschieben.");
            return;
        }
        // The release point is relative to the pressed field; adding its location gives parent
        // coordinates, matched against every field's bounds. Setting i to numFields ends the scan
        // at the first hit.
        Point p = this.panelFields.getDayFieldMousePressed().getLocation();
        int dayNew = -1;
        int mouseX = p.x + e.getX();
        int mouseY = p.y + e.getY();
        int i = 0;
        while (i < this.panelFields.numFields) {
            Point p2 = this.panelFields.dayFields[i].getLocation();
            Dimension d = this.panelFields.dayFields[i].getSize();
            if (mouseX < p2.x || mouseX >= p2.x + d.width || mouseY < p2.y || mouseY >= p2.y + d.height) {
                i++;
            } else {
                dayNew = i;
                i = this.panelFields.numFields;
            }
        }
        // The pressed field is cleared whether or not a target was found, so a drop outside all
        // fields discards the drag.
        this.panelFields.mousePressedField = null;
        if (dayNew < 0) {
            return;
        }
        DateTime dtNewDate = this.panelFields.dayFields[dayNew].date;
        // Only the start's date changes and its time stays; the saved old start gives the minute
        // shift applied to end and alarm.
        DateTime dtOldStart = cd.dtS.clone();
        cd.dtS.year = dtNewDate.year;
        cd.dtS.mon = dtNewDate.mon;
        cd.dtS.day = dtNewDate.day;
        if (cd.dtE.year != 0) { // the end keeps its distance to the start
            cd.dtE.addMinutes((int) this.panel.dateTools.getMinDiffDateTime(cd.dtS, dtOldStart));
        }
        // The alarm, when set (year not 0), moves by the same minutes as the end.
        if (cd.dtA.year != 0) {
            cd.dtA.addMinutes((int) this.panel.dateTools.getMinDiffDateTime(cd.dtS, dtOldStart));
        }
        // Written back to calData; the target day becomes current and both fields repaint, the
        // target also with the default cursor.
        this.panel.calData.update(cd);
        this.panel.dtCur = new DateTime(dtNewDate);
        repaint();
        this.panelFields.dayFields[dayNew].setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        this.panelFields.dayFields[dayNew].repaint();
    }

    /**
     * Disposes the tooltip window and clears the reference, so repeated calls do nothing.
     */
    public final void hideToolTip() {
        if (this.toolTip != null) {
            this.toolTip.dispose();
            this.toolTip = null;
        }
    }

    /**
     * Checks the boxes of the last paint in drawing order, left and top edges inclusive, right and
     * bottom exclusive. A hit maps to the first calData index with the same UId. If that UId is
     * gone from calData, the search moves on to the next box. Returns -1 when nothing matches.
     */
    private int findAppointmentAt(int mouseX, int mouseY) {
        for (int i = 0; i < this.hitRegions.size(); i++) {
            PosAppointment region = (PosAppointment) this.hitRegions.elementAt(i);
            if (mouseY >= region.top && mouseY < region.bottom && mouseX >= region.left && mouseX < region.right) {
                long nUId = region.lAppointmentId;
                for (int j = 0; j < this.panel.calData.size(); j++) {
                    if (this.panel.calData.cdElementAt(j).getUId() == nUId) {
                        return j;
                    }
                }
            }
        }
        return -1;
    }

    public final void setDate(DateTime dtNew) {
        this.date = dtNew;
        // Day of year and holiday flags are cached here, so they follow only dates given through
        // setDate.
        this.dayOfYear = this.panel.dateTools.getDayOfYear(this.date.year, this.date.mon, this.date.day);
        // The region key joins country and state settings, "de_" and "bw" by default giving
        // "de_bw".
        String countryCode = this.properties.getProperty("calendar", "CountryId", "de_") + this.properties.getProperty("calendar", "FederalStateId", "bw");
        this.holidayFlags = this.panel.dateTools.isPublicHoliday(this.date, countryCode);
        // Any positive flag value selects the holiday colour (red by default), otherwise the
        // weekday colour (blue by default).
        if (this.holidayFlags > 0) {
            this.textColor = new Color(this.properties.getPropertyColorInt("calendar", "PublicHolidayColor", Color.RED.getRGB()));
        } else {
            this.textColor = new Color(this.properties.getPropertyColorInt("calendar", "WeekdayColor", Color.BLUE.getRGB()));
        }
        repaint();
    }

    final void paintDayHeader(Graphics2D g, Rectangle area, boolean bMinimize) {
        String dayStr;
        int minDateNameWidth;
        // Background precedence: today first, then days of the viewed month, then all others.
        if (this.date.compare(this.panel.dtToday) == 0) {
            this.currentBackground = this.todayBackground;
        } else if (this.date.mon == this.panel.dtView.mon) {
            this.currentBackground = this.curMonthBackground;
        } else {
            this.currentBackground = this.notCurMonthBackground;
        }
        // Border value 2 fills without an outline, since fillCell outlines only for 1.
        fillCell(g, this.currentBackground, area.x, area.y, area.width, area.height, 2);
        g.setFont(new Font(this.options.getDS().strFontName, Font.BOLD, this.calc.getBigFontHeight()));
        FontMetrics fm = g.getFontMetrics();
        // Space kept for the day number: two digits plus 4 pixels, the left limit for the name on
        // the right.
        int minDateNameWidth2 = fm.stringWidth("88") + 4;
        g.setColor(this.textColor);
        String dayStr2 = String.valueOf(this.date.day);
        // Modes 2 and above show only the day number; lower modes append a two-letter weekday,
        // where index w takes characters 2w and 2w+1, e.g. index 2 takes characters 4 and 5.
        if (this.panel.mode >= 2) {
            minDateNameWidth = minDateNameWidth2;
            dayStr = dayStr2;
        } else {
            int wday = this.panel.dateTools.getDayOfWeek(this.date.year, this.date.mon, this.date.day, 1) - 1;
            dayStr = dayStr2 + " " + this.weekdayNames.substring(wday << 1, (wday << 1) + 2);
            minDateNameWidth = minDateNameWidth2;
        }
        // Font size for the rest of the cell: the configured default, or clip height / 64 when
        // minimised (a 640-pixel clip gives 10), or in mode 3 the default minus 4 but at least 10
        // (12 gives 10, 16 gives 12).
        int nFontSize = this.properties.getPropertyInt("calendar", "DefaultFontHeight", 12);
        if (bMinimize) {
            nFontSize = g.getClipBounds().height / 64;
        } else if (this.panel.mode == 3) {
            int nFontSize2 = nFontSize - 4;
            if (nFontSize2 < 10 && nFontSize2 < this.properties.getPropertyInt("calendar", "DefaultFontHeight", 12)) {
                nFontSize2 = 10;
            }
            nFontSize = nFontSize2;
        }
        // Passes the chosen size and one 4 larger to calc, whose heights the rest of this paint
        // reads.
        this.calc.init(nFontSize, nFontSize + 4);
        // Measured with the bold header font; mode 3 in paintAppointments places entries after it.
        this.dayNumberWidth = fm.stringWidth("88");
        g.drawString(dayStr, (area.x + 3) + (fm.stringWidth(dayStr) - fm.stringWidth(dayStr)), (area.y + this.calc.getBigFontHeight()) - 1);
        g.setFont(new Font(this.options.getDS().strFontName, Font.PLAIN, this.calc.getStdFontHeight() - 1));
        FontMetrics fm2 = g.getFontMetrics();
        // The name or day-of-year appears only if the cell is wider than the day-number space plus
        // three digits and 4 pixels.
        if (minDateNameWidth + fm2.stringWidth("222") + 4 < area.width) {
            String dateName = "";
            // each set bit above bit 0 marks a named public holiday
            if (this.holidayFlags > 1) {
                // Bits are tested in a fixed order and the first set one wins, so a day with
                // several bits shows one name; a value above 1 with none of these bits leaves the
                // name empty.
                if ((this.holidayFlags & 2) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Neujahr", "Neujahr");
                } else if ((this.holidayFlags & 4) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.3Koenige", "Hl.3 Kön.");
                } else if ((this.holidayFlags & 8) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Karfreitag", "Karfr.");
                } else if ((this.holidayFlags & 16) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Eastern", "Ostern");
                } else if ((this.holidayFlags & 32) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.1Mai", "1. Mai");
                } else if ((this.holidayFlags & 64) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Himmelfahrt", "Himmelf.");
                } else if ((this.holidayFlags & 128) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Pfingsten", "Pfingsten");
                } else if ((this.holidayFlags & 524288) > 0) {
                    dateName = this.properties.getProperty("calendar", "Swiss.Nationalfeiertag", "Nationalf.");
                } else if ((this.holidayFlags & 256) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Fronleichnam", "Fronleich.");
                } else if ((this.holidayFlags & 1024) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Einheit", "Dt. Einh.");
                } else if ((this.holidayFlags & 131072) > 0) {
                    dateName = this.properties.getProperty("calendar", "Austria.Nationalfeiertag", "Nationalf.");
                } else if ((this.holidayFlags & 2048) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Reformation", "Reform.");
                } else if ((this.holidayFlags & 4096) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Allerheil", "Allerh.");
                } else if ((this.holidayFlags & 8192) > 0) {
                    dateName = this.properties.getProperty("calendar", "Buß- und Bettag", "Buß.");
                } else if ((this.holidayFlags & 262144) > 0) {
                    dateName = this.properties.getProperty("calendar", "Austria.Empfaengnis", "M. Empf.");
                } else if ((this.holidayFlags & 16384) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Weihnacht1", "1. Weih.");
                } else if ((this.holidayFlags & 32768) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Weihnacht2", "2. Weih.");
                } else if ((this.holidayFlags & 65536) > 0) {
                    dateName = this.properties.getProperty("calendar", "lang.Silvester", "Silvester");
                }
            } else {
                // Normal days and a flag value of exactly 1 show the day of year instead.
                dateName = String.valueOf(this.dayOfYear);
            }
            // Right-aligned with a 3-pixel margin but never left of the day-number space: width
            // 100 and a 40-pixel name give x 57.
            int dateNameX = (area.x + area.width) - fm2.stringWidth(dateName);
            int i = dateNameX - 3;
            if (i < minDateNameWidth) {
                i = minDateNameWidth;
            }
            g.drawString(dateName, i, (area.y + this.calc.getStdFontHeight()) - 1);
        }
        // The header grows by 3 pixels in cells taller than 200 pixels, 1 otherwise, and the same
        // extra is added under the label line.
        int headerFontHeight2 = this.calc.getBigFontHeight() + (area.height > 200 ? 3 : 1);
        this.headerHeight = headerFontHeight2;
        // Without a grid only gridTop is set; gridBottom and the hour height keep values from an
        // earlier grid paint.
        if (!this.showTimeGrid) {
            this.gridTop = this.calc.getStdFontHeight() + 8;
            return;
        }
        int y = headerFontHeight2;
        int y0 = y + this.calc.getStdFontHeight() + (area.height > 200 ? 3 : 1);
        this.gridTop = y0;
        // Height for the hours: cell minus a 4-pixel margin, minus the grid start, minus one line
        // per layoutFlag and one more line. The end hour is counted too: startHour 8 and endHour
        // 19 give 12 hours, so 180 pixels give 15 per hour.
        int dyTotal = (((area.height - 4) - y0) - (this.panel.layoutFlag * this.calc.getStdFontHeight())) - this.calc.getStdFontHeight();
        int countHours = (this.panel.endHour - this.panel.startHour) + 1;
        this.calc.setDyHour(dyTotal / countHours);
        int step = 1;
        int hourWidth = fm2.stringWidth("00");
        // The label step doubles until the labels fill at most two thirds of that height. For 12
        // hours at font 12, 144 pixels exceed 120 of 180, so every second hour gets a label (step
        // 2). The step is capped at half the hour count, but is at least 1.
        while ((countHours * this.calc.getStdFontHeight()) / step > (dyTotal * 2) / 3) {
            step <<= 1;
        }
        if (step > countHours / 2) {
            step = Math.max(1, countHours / 2);
        }
        // Each label sits h hour-heights below the grid start, zero-padded to two digits, with a
        // line beside it at about mid-height, the same offset mouseClicked subtracts; lines use
        // the background darkened by 24 per channel, floored at 0.
        for (int h = 0; h < countHours; h += step) {
            String hourText = String.valueOf(this.panel.startHour + h);
            int y2 = this.calc.getStdFontHeight() + y0;
            if (hourText.length() < 2) {
                hourText = "0" + hourText;
            }
            int y3 = (h * this.calc.getDyHour()) + y2;
            g.setColor(this.textColor);
            g.drawString(hourText, area.x + 3, area.y + y3);
            int y4 = y3 - (((this.calc.getStdFontHeight() - 1) / 2) - 1);
            g.setColor(new Color(Math.max(0, this.currentBackground.getRed() - 24), Math.max(0, this.currentBackground.getGreen() - 24), Math.max(0, this.currentBackground.getBlue() - 24)));
            g.drawLine((area.x + 3) + hourWidth + 2, area.y + y4, (area.x + area.width) - 3, area.y + y4);
            // Half-hour lines only when every hour is labelled; halfHourMark keeps the value of
            // the last loop pass.
            if (step == 1) {
                this.halfHourMark = true;
                int y5 = y4 + ((step * this.calc.getDyHour()) / 2);
                g.drawLine((area.x + 3) + hourWidth + 2, area.y + y5, (area.x + area.width) - 3, area.y + y5);
            } else {
                this.halfHourMark = false;
            }
        }
        // Bottom row for entries after the shown hours: one line plus 4 pixels above the cell
        // bottom.
        this.gridBottom = area.height - this.calc.getStdFontHeight();
        this.gridBottom -= 4;
    }

    // Counts the preceding overlapping appointments of the same day to pick the column of this one.
    private int getOverlapIndex(int p_CurIndex) {
        CalDataset cdFirst = this.panel.calData.cdElementAt(p_CurIndex).clone();
        int day = cdFirst.dtS.day;
        int mon = cdFirst.dtS.mon;
        if (cdFirst.dtE.year == 0 || cdFirst.dtE.compare(cdFirst.dtS) < 0) {
            cdFirst.dtE = cdFirst.dtS.clone();
            cdFirst.dtE.min += (this.calc.getStdFontHeight() * 60) / this.calc.getDyHour();
        }
        CalDataset cdSecond;
        // Walks back to the nearest earlier overlapping entry. It stops with 0 at the list start
        // or at an entry of another day, so it relies on calData being ordered by start. Its
        // result is that entry's index plus one: A 9-10, B 9:30-11 and C 10:30-12 give A 0, B 1
        // and C 2, though A and C do not meet.
        do {
            if (--p_CurIndex < 0) {
                return 0;
            }
            cdSecond = this.panel.calData.cdElementAt(p_CurIndex).clone();
            if (cdSecond.dtS.day != day || cdSecond.dtS.mon != mon || cdSecond.dtS.year != cdFirst.dtS.year) {
                return 0;
            }
            if (cdSecond.dtE.year == 0) {
                cdSecond.dtE = cdSecond.dtS.clone();
                cdSecond.dtE.min += (this.calc.getStdFontHeight() * 60) / this.calc.getDyHour();
            }
        } while (!cdFirst.isOverlapping(cdSecond));
        return getOverlapIndex(p_CurIndex) + 1;
    }

    /**
     * Border 1 adds a black outline which, as with any drawRect, reaches one pixel past the fill
     * on the right and bottom; other border values only fill.
     */
    private static void fillCell(Graphics2D g, Color bgColor, int x, int y, int dx, int dy, int border) {
        g.setColor(bgColor);
        g.fillRect(x, y, dx, dy);
        if (border == 1) {
            g.setColor(Color.black);
            g.drawRect(x, y, dx, dy);
        }
    }

    /**
     * The box gets its category colour and an outline, and all later drawing is clipped to it
     * until the old clip is restored at the end.
     */
    private void paintAppointment(Graphics2D g, CalDataset cd, Color randColor, int x, int y, int dx, int dy, int lineHeight) {
        fillCell(g, getCategoryColor(cd.nCategory), x, y, dx, dy, 1);
        Shape curClip = g.getClip();
        g.setClip(x, y, dx, dy);
        if (cd.fDone) {
            // hatch finished appointments with diagonal stripes
            int bottom = y + dy;
            int right = x + dx;
            // Stripes run from the bottom edge up to the top edge shifted right by 1.5 × height.
            // Six adjacent one-pixel lines every 12 pixels give 6-pixel stripes with 6-pixel gaps.
            // They start one slant left of the box so its left corner is covered.
            int slant = 3 * (bottom - y) / 2;
            g.setColor(this.notCurMonthBackground);
            Shape curClip2 = g.getClip();
            g.setClip(x, y, (right - x) + 1, (bottom - y) + 1);
            for (int i = x - slant; i < right + slant; i += 12) {
                for (int si = 0; si < 6; si++) {
                    g.drawLine(i + si, bottom, i + si + slant, y);
                }
            }
            g.setClip(curClip2);
        }
        int used_pixel = 0;
        // Icons are taken as 9 pixels high, centred in the first line and 10 pixels wide each;
        // finished entries get no bell.
        if (cd.hasAlarm() && !cd.fDone) {
            this.panel.bellIcon.paintIcon(null, g, x + 2, (y + 1) + ((lineHeight - 9) / 2));
            used_pixel = 10;
        }
        if (cd.hasAttendees()) {
            this.panel.groupIcon.paintIcon(null, g, x + used_pixel + 2, (y + 1) + ((lineHeight - 9) / 2));
            used_pixel += 10;
        }
        g.setColor(randColor);
        String str = cd.toString(8, this.date.year);
        FontMetrics fm = g.getFontMetrics();
        int yStr = y - 1;
        String ellipsis = "";
        // Wraps the text: each pass cuts the rest to the width minus 2 and backs up to a space. If
        // no further line fits, "..." is added; with no space in the cut, the line takes as many
        // characters as fit with the ellipsis. A 100-pixel box without icons allows 94 pixels per
        // line.
        int space_pixel = dx - (used_pixel + 4);
        do {
            int len = str.length();
            while (len > 1 && fm.stringWidth(str.substring(0, len)) > space_pixel - 2) {
                len--;
            }
            if (len < str.length()) {
                if (yStr + (lineHeight * 2) > y + dy) {
                    ellipsis = "...";
                }
                while (len > 0 && str.charAt(len) != ' ') {
                    len--;
                }
                if (len == 0) {
                    int len2 = len;
                    while (fm.stringWidth(str.substring(0, len2) + ellipsis) < space_pixel - 2) {
                        len2++;
                    }
                    if (len2 > 0) {
                        len2--;
                    }
                    len = len2;
                }
            }
            g.drawString(str.substring(0, len) + ellipsis, x + 3 + used_pixel, yStr + lineHeight);
            // Spaces at the break are skipped so the next line does not begin with one; the loop
            // ends when text runs out or the next line would leave the box.
            while (len < str.length() && str.charAt(len) == ' ') {
                len++;
            }
            str = str.substring(len);
            yStr += lineHeight;
        } while (!(str.length() <= 0) && yStr + lineHeight <= y + dy);
        g.setClip(curClip);
    }

    /**
     * Counts entries starting on the date whose category is shown (ShowCategoryNN, true by
     * default), scanning the whole list; mode 3 uses it to split the row.
     */
    private int countVisibleAppointments(DateTime dt) {
        int appointmentsVisible = 0;
        for (int i = 0; i < this.panel.calData.size(); i++) {
            DateTime dts = this.panel.calData.cdElementAt(i).dtS;
            if (dts.year == dt.year && dts.mon == dt.mon && dts.day == dt.day) {
                int rh = this.panel.calData.cdElementAt(i).nCategory + 1;
                if (this.properties.getPropertyBoolean("calendar", new StringBuilder("ShowCategory").append(rh > 9 ? String.valueOf(rh) : new StringBuilder("0").append(rh).toString()).toString(), true)) {
                    appointmentsVisible++;
                }
            }
        }
        return appointmentsVisible;
    }

    final void paintAppointments(Graphics2D g, Rectangle area, boolean bMinimize) {
        int viewIndex = 0;
        int overlapTotal = 1;
        int dayAppointmentIndex = -1;
        int visibleAppointementsCount = 0;
        // Hit boxes are rebuilt from scratch, so findAppointmentAt always works on this paint's
        // layout.
        this.hitRegions.removeAllElements();
        int nFontHeight = this.calc.getStdFontHeight();
        if (bMinimize) {
            nFontHeight -= 4;
        }
        int y = nFontHeight + 4;
        // Entries from date up to, not including, this bound belong to the cell.
        this.dayEnd.year = this.date.year;
        this.dayEnd.mon = this.date.mon;
        this.dayEnd.day = this.date.day + 1;
        g.setFont(new Font(this.options.getDS().strFontName, Font.PLAIN, nFontHeight));
        FontMetrics fm = g.getFontMetrics();
        int hourWidth = fm.stringWidth("00") + 4;
        g.setColor(Color.black);
        int i = 0;
        while (i < this.panel.calData.size()) {
            CalDataset cd = this.panel.calData.cdElementAt(i);
            // Earlier entries are skipped and the first one at or past dayEnd ends painting, which
            // relies on start order in calData.
            if (cd.dtS.compare(this.date) < 0) {
                i++;
            } else if (cd.dtS.compare(this.dayEnd) >= 0) {
                return;
            } else {
                int rh = cd.nCategory + 1;
                if (this.properties.getPropertyBoolean("calendar", new StringBuilder("ShowCategory").append(rh > 9 ? String.valueOf(rh) : new StringBuilder("0").append(rh).toString()).toString(), true)) {
                    // Text colour from PriorityColor plus priority + 1, black if unset.
                    Color fgColor = new Color(this.properties.getPropertyColorInt("calendar", new StringBuilder("PriorityColor").append(cd.bPriority + 1).toString(), Color.BLACK.getRGB()));
                    if (!this.showTimeGrid) {
                        int x = area.width - 3;
                        g.setColor(getCategoryColor(cd.nCategory));
                        // Mode 3 puts all visible entries of the day in one row after the day
                        // number, in equal shares. Width 140 and day-number width 20 give (137 -
                        // 24) / 4 = 28 pixels each for four entries. The count is taken once per
                        // paint.
                        if (this.panel.mode == 3) {
                            if (dayAppointmentIndex < 0) {
                                int dayAppointmentIndex2 = countVisibleAppointments(this.date);
                                dayAppointmentIndex = dayAppointmentIndex2;
                            }
                            int nWidthApp = (x - (this.dayNumberWidth + 4)) / dayAppointmentIndex;
                            PosAppointment h = new PosAppointment(cd.getUId(), (this.dayNumberWidth + 4) + (visibleAppointementsCount * nWidthApp), 2, (this.dayNumberWidth + 4) + (visibleAppointementsCount * nWidthApp) + nWidthApp, 2 + nFontHeight + 1);
                            g.fillRect(h.left, h.top, h.right - h.left, h.bottom - h.top);
                            g.setColor(Color.BLACK);
                            g.drawRect(h.left, h.top, h.right - h.left, h.bottom - h.top);
                            Shape curClip = g.getClip();
                            g.setClip(h.left, h.top, h.right - h.left, h.bottom - h.top);
                            g.drawString(cd.toString(8, this.date.year), h.left + 1, (h.top + nFontHeight) - 1);
                            g.setClip(curClip);
                            this.hitRegions.addElement(h);
                            visibleAppointementsCount++;
                        } else {
                            // Other modes list one entry per line as a full-width bar, text
                            // shifted right by any icons; the hit box covers the whole line.
                            int x2 = 0;
                            int y2 = y + nFontHeight;
                            int yClipTop = y2 - nFontHeight;
                            g.fillRect(2, yClipTop + 2, area.width - 4, nFontHeight);
                            if (cd.hasAlarm()) {
                                this.panel.bellIcon.paintIcon(null, g, 2, yClipTop + 1 + ((nFontHeight - 9) / 2));
                                x2 = 10;
                            }
                            if (cd.hasAttendees()) {
                                this.panel.groupIcon.paintIcon(null, g, x2 + 2, yClipTop + 1 + ((nFontHeight - 9) / 2));
                                x2 += 10;
                            }
                            g.setColor(fgColor);
                            g.drawString(cd.toString(cd.hasStartTime() ? 10 : 8, this.date.year), area.x + 3 + x2, area.y + y2);
                            this.hitRegions.addElement(new PosAppointment(cd.getUId(), area.x, area.y + y2 - nFontHeight, area.x + area.width, area.y + y2));
                            y += nFontHeight;
                            // When a line's baseline reaches the bottom, that line is still drawn,
                            // then painting stops with a marker and later entries stay hidden.
                            if (y2 >= area.height - 1) {
                                // cell is full: draw the overflow marker in the lower right corner
                                int nw = nFontHeight;
                                int ne = area.width - 1;
                                g.setColor(this.currentBackground);
                                g.drawLine(((area.x + area.width) - nw) - 1, (area.y + area.height) - nw, ((area.x + area.width) - nw) - 1, (area.y + area.height) - 2);
                                g.setColor(Color.black);
                                // Rows shorten by one pixel each going down, forming a triangle;
                                // the background-coloured line before it sets it off from the bar.
                                for (int yc = area.height - nw; yc < area.height; yc++) {
                                    g.drawLine((area.x + area.width) - nw, area.y + yc, area.x + ne, area.y + yc);
                                    ne--;
                                }
                                return;
                            }
                        }
                    } else {
                        // An entry goes on the grid unless it both starts and ends before
                        // startHour or starts after endHour.
                        if (!((cd.dtE.hour < this.panel.startHour && cd.dtS.hour < this.panel.startHour) || cd.dtS.hour > this.panel.endHour)) {
                            // The column count comes from calc and the column from
                            // getOverlapIndex; the width after the hour labels and two 3-pixel
                            // margins is split evenly.
                            overlapTotal = this.calc.getNumAppointmentsCols(this.panel.calData, i);
                            this.calc.getNumAppointmentsNeben(this.panel.calData, i);
                            DateTime dtS = cd.dtS;
                            DateTime dtE = cd.dtE;
                            int nWidthApp2 = (area.width - hourWidth) - 3 - 3;
                            int x3 = (hourWidth + 3) + ((nWidthApp2 / overlapTotal) * getOverlapIndex(i));
                            // Top and bottom are the hour height per hour plus a share for
                            // minutes, offset from gridTop by 1.5 lines and 2 pixels. gridTop 40,
                            // font 12, hour height 20, startHour 8 and start 9:30 give 40 + 18 + 2
                            // + 20 + 10 = 90. The box is then drawn one line higher, at 78.
                            int y1 = this.gridTop + (nFontHeight * 3) / 2 + 2 + (this.calc.getDyHour() * (dtS.hour - this.panel.startHour)) + ((this.calc.getDyHour() * dtS.min) / 60);
                            int y22 = this.gridTop + (nFontHeight * 3) / 2 + 2 + (this.calc.getDyHour() * (dtE.hour - this.panel.startHour)) + ((this.calc.getDyHour() * dtE.min) / 60);
                            int nHeight = y22 - y1;
                            // Entries starting before startHour are cut at gridTop; no box is
                            // lower than one line plus a pixel, which also covers an end before
                            // the start.
                            if (y1 < this.gridTop) {
                                int nDiff = this.gridTop - y1;
                                y1 += nDiff;
                                nHeight -= nDiff;
                            }
                            if (nHeight <= nFontHeight) {
                                nHeight = nFontHeight + 1;
                            }
                            int y23 = y1 - nFontHeight;
                            getCategoryColor(cd.nCategory);
                            paintAppointment(g, cd, fgColor, area.x + x3, area.y + y23, nWidthApp2 / overlapTotal, nHeight, nFontHeight);
                            this.hitRegions.addElement(new PosAppointment(cd.getUId(), area.x + x3, area.y + y23, area.x + x3 + (nWidthApp2 / overlapTotal), area.y + y23 + nHeight));
                        } else {
                            // appointments outside the shown hours are lined up above or below the time grid
                            if (overlapTotal > 1 && ++viewIndex >= overlapTotal) {
                                viewIndex = 0;
                                overlapTotal = 1;
                            }
                            if (overlapTotal == 1) {
                                overlapTotal = this.calc.getNumAppointmentsCols(this.panel.calData, i);
                                this.calc.getNumAppointmentsNeben(this.panel.calData, i);
                                viewIndex = 0;
                            }
                            int nWidthApp3 = (area.width - 3) - 3;
                            int x4 = 3 + ((nWidthApp3 / overlapTotal) * viewIndex);
                            // Early entries go just under the header, late ones into the bottom
                            // row from paintDayHeader, each one line plus a pixel high.
                            int y3 = cd.dtS.hour < this.panel.startHour ? this.headerHeight : this.gridBottom;
                            getCategoryColor(cd.nCategory);
                            paintAppointment(g, cd, fgColor, area.x + x4, area.y + y3, nWidthApp3 / overlapTotal, nFontHeight + 1, nFontHeight);
                            this.hitRegions.addElement(new PosAppointment(cd.getUId(), area.x + x4, area.y + y3, area.x + x4 + (nWidthApp3 / overlapTotal), area.y + y3 + nFontHeight + 1));
                        }
                    }
                }
                i++;
            }
        }
    }

    @Override // javax.swing.JComponent
    public final void update(Graphics g) {
        // Routes update straight to paint; the cell covers its own area in paintDayHeader.
        paint(g);
    }

    public final void paintDay(Graphics2D g) {
        this.painted = true;
        if (this.date.year == 0) {
            return;
        }
        // The grid needs a cell taller than eight standard lines, more than 96 pixels at font 12;
        // settings can turn it off in mode 2 or everywhere.
        this.showTimeGrid = 8 * this.calc.getStdFontHeight() < getSize().height;
        if ((this.panel.mode == 2 && !this.properties.getPropertyBoolean("calendar", "ShowTimeInMonthview", true)) || !this.properties.getPropertyBoolean("calendar", "ShowTime", true)) {
            this.showTimeGrid = false;
        }
        this.width = getSize().width;
        this.height = getSize().height;
        // Same OS-dependent shrink as in the constructor, applied before the header is drawn.
        if ((OS.getOS() & 1) == 1) {
            this.calc.setStdFontHeight(this.calc.getStdFontHeight() - 2);
            this.calc.setBigFontHeight(this.calc.getBigFontHeight() - 4);
        }
        Rectangle area = new Rectangle(0, 0, this.width, this.height);
        // The header must come first because it sets the layout values and fonts the appointments
        // use; the border is drawn last, on top.
        paintDayHeader(g, area, false);
        paintAppointments(g, area, false);
        paintBorder(g, area);
        // The first field painted after DaysPanel.initialized was set resets the main pane's
        // cursor and clears the flag, so later fields skip it.
        if (DaysPanel.initialized) {
            this.panel.mainPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            DaysPanel.initialized = false;
        }
    }

    final void paintBorder(Graphics2D g, Rectangle area) {
        // The field whose date equals dtCur gets a sunken edge (dark top and left, white bottom
        // and right); all others look raised.
        boolean isToday = this.date.compare(this.panel.dtCur) == 0;
        if (!isToday) {
            g.setColor(Color.white);
        } else {
            g.setColor(Color.darkGray);
        }
        g.drawLine(area.x, area.y, area.x + area.width, area.y);
        g.drawLine(area.x, area.y, area.x, area.y + area.height);
        if (!isToday) {
            g.setColor(Color.darkGray);
        } else {
            g.setColor(Color.white);
        }
        g.drawLine(area.x, (area.y + area.height) - 1, (area.x + area.width) - 1, (area.y + area.height) - 1);
        g.drawLine((area.x + area.width) - 1, area.y, (area.x + area.width) - 1, (area.y + area.height) - 1);
    }

    @Override // javax.swing.JComponent
    public final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // Antialiasing is on before anything of this cell is drawn.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintDay(g2);
    }
}
