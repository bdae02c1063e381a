/*
 * A full-screen grid for choosing one of 72 smiley codes to add to a form's text field. The
 * constructor fits the grid to the screen and shows the picker. keyPressed moves selected, the
 * index of the current cell, with wrap-around and scrolls a window of rows; paint draws that
 * window; insertSmiley appends the chosen code to the form's first item and shows the form again.
 * selected, selectedRow, firstVisibleRow and lastVisibleRow move together: selectedRow is selected
 * / columns, and the window is kept at pageLastRow + 1 rows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class SmileyPicker extends Canvas
{
    /**
     * Index into both smileys and Icons.smileys; the cell at row r, column c has index r * columns
     * + c.
     */
    private int selected = 0;
    private Form form;
    private Display display;
    /**
     * The default grid is 8 rows of 9, which holds all 72 codes. cellSize spaces the cells in
     * paint, while the constructor sizes the grid with smileyCellSize + padding.
     */
    private int rows = 8, columns = 9, padding = 2, pageLastRow, cellSize = 20;
    /**
     * firstVisibleRow and lastVisibleRow are both inclusive.
     */
    private int selectedRow = 0, firstVisibleRow = 0, lastVisibleRow;
    /**
     * paint draws Icons.smileys[i] and insertSmiley inserts smileys[i] for the same index, so both
     * arrays must list the smileys in the same order.
     */
    private String[] smileys = new String[] {":)", ":(", ":o", ":D", ":P", ":|", ":-s", ";)", ":@", ":O", ":*", ">:o",
    "B)", "$D", ":/B", ":<", ":/", ":'<", ":x", "(y)", "(n)", "(h)", "(u)", "(K)", "(G)", "(berries)", "(X)", "(Y)",
    "(P)", "(beer)", "(d)", "(mp)", "(@)", "(I)", "(sun)", "(moon)", "(*)", "(music)", "(e)", "(M)", ":-]", "(CD)",
    "(f)", "({)", "(})", "(?)", "(rainbow)", "(~)", "BD", "(&)", "(o)", ":\\", ":$", ":>", "%D", "(ocross)",
    "(blushlove)", "x(", ":-E", "|-)", "(ssh)", ":S", "(bulb)", "<(", "(alien)", "(skull)", "(cowboy)", "(cow)",
    "(pig)", "(monkey)", "(dove)", ":]"};

    SmileyPicker(Display aDisplay, Form aForm)
    {
        Icons.loadSmileys();
        // If the default grid does not fit, columns are recomputed with one column spare, then
        // lowered until they divide the 72 codes, so every row is full. For example, a 160 px
        // width with 18 px cells gives 7, lowered to 6 columns and 12 rows.
        if((rows * (Icons.smileyCellSize + padding)) > ScreenLayout.screenHeight || (columns * (Icons.smileyCellSize + padding)) > ScreenLayout.screenWidth)
        {
            columns = ScreenLayout.screenWidth / (Icons.smileyCellSize + padding) - 1;
            while(smileys.length % columns != 0)
                columns--;
            rows = smileys.length / columns;
        }

        System.out.println("cols = " + columns + " rows = " + rows);
        // pageLastRow is the index of the last visible row when scrolled to the top, capped so it
        // never passes the last row.
        pageLastRow = (ScreenLayout.screenHeight - ScreenLayout.footerHeight)/ (Icons.smileyCellSize + padding) - 2;
        if(pageLastRow >= rows)
            pageLastRow = rows - 1;

        System.out.println("maxRows = " + pageLastRow);
        lastVisibleRow = pageLastRow;
        aDisplay.setCurrent(this);
        this.form = aForm;
        this.display = aDisplay;
        setFullScreenMode(true);
    }

    public final void keyPressed(int key)
    {
        switch(key)
        {
            // Soft-key codes are checked first: -6 inserts the selected code and -7 goes back to
            // the form without inserting. The game-action switch below also runs for every key.
            case -6:
                insertSmiley(selected);
                break;
            case -7:
                display.setCurrent(this.form);
                break;
        }

        switch(getGameAction(key))
        {
            case Canvas.UP:
                // Up from 0 jumps to the last cell. The window is scrolled to the bottom: with
                // rows 8 and pageLastRow 5, firstVisibleRow becomes 2.
                if(selected == 0)
                {
                    firstVisibleRow = rows - pageLastRow - 1;
                    selectedRow = rows - 1;
                    lastVisibleRow = rows - 1;
                    selected = smileys.length - 1;
                }
                else if(selected < columns)
                {
                    firstVisibleRow = rows - pageLastRow - 1;
                    selectedRow = rows - 1;
                    lastVisibleRow = rows - 1;
                    selected += smileys.length - (columns + 1);
                }
                else
                {
                    // Up from the window's top row first scrolls the window up one row.
                    if(selectedRow == firstVisibleRow)
                    {
                        firstVisibleRow--;
                        lastVisibleRow--;
                    }
                    selectedRow--;
                    selected -= columns;
                }
                repaint();
                break;
            case Canvas.DOWN:
                if(selected == smileys.length - 1)
                {
                    selectedRow = 0;
                    firstVisibleRow = 0;
                    lastVisibleRow = pageLastRow;
                    selected = 0;
                }
                else if(selected > smileys.length - (columns + 1))
                {
                    selectedRow = 0;
                    firstVisibleRow = 0;
                    lastVisibleRow = pageLastRow;
                    selected -= smileys.length - (columns + 1);
                }
                else
                {
                    // Down from the window's bottom row first scrolls the window down one row.
                    if(selectedRow == lastVisibleRow)
                    {
                        firstVisibleRow++;
                        lastVisibleRow++;
                    }
                    selectedRow++;
                    selected += columns;
                }
                repaint();
                break;
            case Canvas.LEFT:
                if(selected == 0)
                {
                    selected = smileys.length - 1;
                    firstVisibleRow = rows - pageLastRow - 1;
                    selectedRow = rows - 1;
                    lastVisibleRow = rows - 1;
                }
                else
                {
                    // (selected + 1) % columns == 1 means selected is in the first column, so Left
                    // moves to the previous row's last cell, scrolling when that row was the
                    // window's top. With 9 columns, 18 becomes 17.
                    if(selectedRow == firstVisibleRow && (selected + 1) % columns == 1)
                    {
                        firstVisibleRow--;
                        selectedRow--;
                        lastVisibleRow--;
                    }
                    else if((selected + 1) % columns == 1)
                        selectedRow--;
                    selected--;
                }
                repaint();
                break;
            case Canvas.RIGHT:
                if(selected == smileys.length - 1)
                {
                    selectedRow = 0;
                    firstVisibleRow = 0;
                    lastVisibleRow = pageLastRow;
                    selected = 0;
                }
                else
                {
                    // (selected + 1) % columns == 0 means the last column, so Right moves to the
                    // next row's first cell: 8 becomes 9.
                    if(selectedRow == lastVisibleRow && (selected + 1) % columns == 0)
                    {
                        firstVisibleRow++;
                        selectedRow++;
                        lastVisibleRow++;
                    }
                    else if((selected + 1) % columns == 0)
                        selectedRow++;
                    selected++;
                }
                repaint();
                break;
            case Canvas.FIRE:
                insertSmiley(selected);
                break;
        }
    }

    /**
     * Casts the form's item 0 to TextField, so the form must hold one there. The code is wrapped
     * in spaces, so "hi" becomes "hi :) ". The form is shown again whether or not the text
     * changed.
     */
    private void insertSmiley(int index)
    {
        TextField input = (TextField)this.form.get(0);
        String content = input.getString();
        content = content + " " + smileys[index] + " ";
        // The field keeps its label, maximum size and constraints. A smiley that would take the
        // text past that size is not added (MIDP would throw IllegalArgumentException).
        if(content.length() <= input.getMaxSize())
            input.setString(content);
        this.display.setCurrent(this.form);
    }
    
    protected final void paint(Graphics g)
    {
        int startX;
        int startY;
        // When every row fits (pageLastRow reaches the last row), the grid is centered: width 240
        // with 9 columns of 20 gives startX 30. Otherwise the grid starts at padding in the
        // top-left corner.
        if(pageLastRow >= rows - 1)
        {
            System.out.println("center");

            startX = (ScreenLayout.screenWidth - (columns * cellSize)) / 2;
            startY = (ScreenLayout.screenHeight - (rows * cellSize)) / 2;
        }
        else
        {
            startX = padding;
            startY = padding;
        }

        g.setColor(0x333333);
        // A dark rectangle offset by +padding, then a white one offset by -padding with a black
        // outline, gives the grid a drop shadow.
        g.fillRect(startX + padding, startY + padding, columns * cellSize, rows * cellSize);

        g.setColor(0xffffff);
        g.fillRect(startX - padding, startY - padding, columns * cellSize, rows * cellSize);

        g.setColor(0x000000);
        g.drawRect(startX - padding, startY - padding, columns * cellSize, rows * cellSize);

        // cellIndex starts at the first visible cell and advances one per cell.
        int cellIndex = firstVisibleRow * columns;
        // Only rows from firstVisibleRow to lastVisibleRow are drawn, each placed relative to the
        // window's top. The selected cell gets a cellSize square outline shifted by -padding.
        for(int row = firstVisibleRow; row <= lastVisibleRow; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                int cellY = startY + (row - firstVisibleRow) * cellSize;
                if(cellIndex == selected)
                    g.drawRect(startX + column * cellSize - padding, cellY - padding, cellSize, cellSize);

                g.drawImage(Icons.smileys[cellIndex], startX + column * cellSize, cellY, Graphics.TOP | Graphics.LEFT);
                cellIndex++;
            }
        }

        // Each soft-key label and its side bar appear only when the label's text is non-empty. The
        // label is drawn black one pixel up and left, then white on top, as a shadow.
        int labelX = ScreenLayout.softKeyWidth / 2;
        
        if(Labels.softKeys[0].length() > 0)
            g.drawImage(Icons.leftSideBar, 0, ScreenLayout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        if(Labels.softKeys[1].length() > 0)
            g.drawImage(Icons.rightSideBar, ScreenLayout.screenWidth, ScreenLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

        int labelY = ScreenLayout.screenHeight  - ScreenLayout.footerHeight / 2;
        if(Labels.softKeys[0].length() > 0)
        {
            DrawUtil.drawText(g, Labels.softKeys[0], labelX - 1, labelY - 1, UiStyle.fontBoldSmall, 0x000000, Graphics.HCENTER);
            DrawUtil.drawText(g, Labels.softKeys[0], labelX, labelY, UiStyle.fontBoldSmall, 0xffffff, Graphics.HCENTER);
        }

        labelX = ScreenLayout.screenWidth - ScreenLayout.softKeyWidth / 2;
        labelY = ScreenLayout.screenHeight - ScreenLayout.footerHeight / 2;
        if(Labels.softKeys[1].length() > 0)
        {
            DrawUtil.drawText(g, Labels.softKeys[1], labelX - 1, labelY - 1, UiStyle.fontBoldSmall, 0x000000, Graphics.HCENTER);
            DrawUtil.drawText(g, Labels.softKeys[1], labelX, labelY, UiStyle.fontBoldSmall, 0xffffff, Graphics.HCENTER);
        }
    }
}
