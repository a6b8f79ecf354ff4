package com.galvavo.lib.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class JGroupbox extends JPanel implements ActionListener
{
    int headerPadding = 2; // padding, gap between title and frame
    int borderWidth = 3; // frame border width
    int labelGap = 2; // horizontal gap between elements in titlerow
    int lineWidth = 1; // line width of frame
    int innerPadding = 2; // gap between all elements and frame at top
    int outerPadding = 2; // gap between all elements and frame at right and left
    int gridGap = 2; // gap between all elements

    int contentGap = 2; // padding between title and content
    int titleHeight = 4; // heights of title row
    int minHeight = 12;  // minimum height of edges

    private GroupboxTitleRow header;
    private JPanel contentPanel;

    private String title;

    public JGroupbox(String title)
    {
        this(title, false);
    }

    public JGroupbox(String title, boolean checkable)
    {
        super.setLayout(new BorderLayout());

        this.title = title;

        header = new GroupboxTitleRow(this, this, title, checkable);
        super.add(header, BorderLayout.NORTH);

        super.add(new GroupboxLeftEdge(this), BorderLayout.WEST);

        contentPanel = new JPanel();
        super.add(contentPanel, BorderLayout.CENTER);

        super.add(new GroupboxRightEdge(this), BorderLayout.EAST);

        super.add(new GroupboxFrame(this), BorderLayout.SOUTH);
    }

    public void setLayout(LayoutManager mgr)
    {
        if (contentPanel != null)
            contentPanel.setLayout(mgr);
    }

    public Component add(Component c)
    {
        return contentPanel.add(c);
    }

    public Component add(Component c, int index)
    {
        return contentPanel.add(c, index);
    }

    public void add(Component c, Object constraints)
    {
        contentPanel.add(c, constraints);
    }

    public boolean isSelected()
    {
        if (header.checkBox == null)
            return false;
        return header.checkBox.isSelected();
    }

    public void setSelected(boolean selected)
    {
        assert(header.checkBox != null);
        header.checkBox.setSelected(selected);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!(e.getActionCommand().equals(title)))
            return;

        boolean selected = ((JCheckBox) e.getSource()).isSelected();

        Component[] comps = contentPanel.getComponents();
        for (Component c: comps)
            c.setEnabled(selected);
    }
}
