/*
 * Wraps a JList around a DefaultListModel and keeps a second vector of ids whose positions match
 * the model's rows, so a row can be found or removed by its id. The insert and remove methods
 * change both vectors at the same index, and getId and getSelectedId read the id at a row's index,
 * giving null when there is none.
 */
package com.galvavo.lib.swing;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class JListbox extends JList
{
    private DefaultListModel model = new DefaultListModel();
    private Vector ids;

    public JListbox()
    {
        super.setModel(model);
        ids = new Vector();
    }

    public int getItemCount()
    {
        return model.size();
    }

    public Object getSelectedItem()
    {
        int i = this.getSelectedIndex();
        if (i < 0)
            return null;
        return model.getElementAt(i);
    }

    public Object getSelectedId()
    {
        int i = getSelectedIndex();
        if (i < 0)
            return null;
        return getId(i);
    }

    public Object getId(int i)
    {
        // An index past the end of ids, such as a row added through add(Object) with no id, yields
        // null instead of an exception.
        try {
            return ids.elementAt(i);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getItem(int i)
    {
        return model.getElementAt(i);
    }

    public void add(Object o)
    {
        model.addElement(o);
    }

    public void add(Object o, Object id)
    {
        model.addElement(o);
        ids.addElement(id);
    }

    public void add(String s, int i, Object id) // unsorted
    {
        model.insertElementAt(s, i);
        ids.insertElementAt(id, i);
    }

	public void addSorted(Object o, Object id) // sorted
    {
        int i;

        // A linear scan stops at the first row whose text sorts at or after o, ignoring case;
        // inserting "banana" into ["apple", "Cherry"] stops at i = 1, before "Cherry".
        for (i = 0; i < model.getSize(); i++)
            if (o.toString().compareToIgnoreCase(model.get(i).toString()) <= 0)
                break;

        // When the row found has equal text, any row carrying the same id is removed first, so the
        // id is not listed twice.
        if (model.size() > 0 && i < model.size() &&
            o.toString().compareToIgnoreCase(model.get(i).toString()) == 0)
            removeWithId(id);

        model.insertElementAt(o, i);
        ids.insertElementAt(id, i);
    }

	public void remove(int i)
    {
        model.removeElementAt(i);
        // The model row is removed first; a missing id at that index is only printed, so the row
        // still goes.
        try {
            ids.removeElementAt(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeWithId(Object id)
    {
        // Long ids match by numeric value and other ids by equals; i ends at ids.size() when
        // nothing matches, and then nothing is removed.
        int i;

        // find index of id
        for (i = 0;i < ids.size() &&
            (!(id instanceof Long) ||
              ((Long) id).longValue() != ((Long) ids.elementAt(i)).longValue()) &&
            !ids.elementAt(i).equals(id);i++);

        // remove
        if (i < ids.size()) remove(i);
    }

	public void removeAll()
    {
        model.removeAllElements();
        ids.removeAllElements();
    }
}
