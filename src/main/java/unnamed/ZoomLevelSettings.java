/*
 * Settings list with two radio rows and a slider row at index 2 for choosing the default map zoom
 * from 1 to 17. The constructor loads the saved choice: when zoom is not remembered, the second
 * option is checked along with the stored default zoom. Up and down move the selection and swap
 * key labels for the slider row, while left and right change the zoom only when that option is
 * checked. The right key saves the choice and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ZoomLevelSettings extends ItemList {

    /**
     * Index of the checked radio row, OPTION_OFF (0) or OPTION_ON (1), so it can be compared with
     * selectedIndex directly.
     */
    private int selectedOption=0;
    private static short OPTION_OFF=0,OPTION_ON=1;
    /**
     * Zoom shown on the slider, from 1 to 17; it starts at 12 unless a default is loaded.
     */
    private int zoomLevel=12;
    private int zoomStep;
    private int gridWidth;
    private int gridLeft;
    
    
    public ZoomLevelSettings(MainCanvas host)
    {
        super(host);
        panelTitle 			= "Default Zoom Level";
        labels				= Labels.zoomKeys;
        items				= Labels.zoomItems;
        if(!AppData.rememberZoom){
        	selectedOption=OPTION_ON;
        	zoomLevel=AppData.defaultZoom;
        }
        // The grid has sixteen equal gaps across the width minus 40; e.g. width 200 gives a step
        // of 10 and a grid of 160, centred at screenWidth/2 - 80.
        zoomStep=(width-40)/16;
        gridWidth=zoomStep<<4;
        gridLeft=ScreenLayout.screenWidth/2-gridWidth/2;
    }
    
	final void drawItems(Graphics g) {
		super.drawItems(g);        
	}
    
    
    public final  void drawItem (Graphics g, int count, int line)
    {
    	int y = itemY + ScreenLayout.rowSpacing*line;
    	int x = itemX;
    	
    	
    	String label = items[line];
    	
        // The slider row gets a separator above it and is pushed down one row, with its label
        // starting at the icon column.
        if (line == 2) {
        	g.setColor(0x000000);
        	g.drawLine(panelX+5, y, panelX+width-5, y);
        	y +=ScreenLayout.rowSpacing;
        	x=ScreenLayout.iconColumnX;
        }
        
        int color;
        
        // The slider row never gets the highlight box; paintSlider shows its selection instead.
        if (line == selectedIndex && stripedRows && hasFocus && line!=2)
        {
            color	= 0xffffff;
            DrawUtil.fillRoundedBox(g, ScreenLayout.screenWidth/2, y, ScreenLayout.contentRight-1, ScreenLayout.rowSpacing, 0, 0);
        }
        else
        {
        	// The slider row is greyed while the off option is checked.
        	if (selectedOption==OPTION_OFF && line==2) {
        		color = 0x999999;
        	}
        	else 
        		color = 0x333333;
        }
        
        if(line==2) {
        	label = label + zoomLevel;
        	paintSlider(g,color,line==selectedIndex);
        }
        
        DrawUtil.drawText(g, label, x, y, UiStyle.fontSmall, color, anchor);
                
        // Only the first two rows draw a radio button, checked on the row equal to selectedOption.
        if (line < 2) {
        	g.drawImage(Icons.radioButton, ScreenLayout.iconColumnX, y,  Graphics.HCENTER | Graphics.VCENTER);
            if (line == selectedOption)
                g.drawImage(Icons.radioButtonChecked, ScreenLayout.iconColumnX, y,  Graphics.HCENTER | Graphics.VCENTER);
        }
        
                
    }
    
	private void paintSlider(Graphics g,final int color,final boolean paintBox) {
		// The slider sits items.length+1 rows below itemY, in a box one row tall centred on it and
		// extending 10 pixels past the grid on each side.
		final int	sliderY			= itemY + (items.length+1)*ScreenLayout.rowSpacing;
		final int	boxTopLeftX		= gridLeft-10;
		final int	boxTopLeftY		= sliderY-ScreenLayout.rowSpacing/2;
		final int	boxWidth		= gridWidth+20;
		final int	boxHeight		= ScreenLayout.rowSpacing;
		
		if (paintBox) {
			g.setColor(0xeeeeee);
			g.fillRect(boxTopLeftX, boxTopLeftY, boxWidth, boxHeight);
		}
		
		g.setColor(0x000000);
		g.drawRect(boxTopLeftX, boxTopLeftY, boxWidth, boxHeight);
		
		g.setColor(0x999999);
		
		g.drawRect(boxTopLeftX-1, boxTopLeftY-1, boxWidth+1, boxHeight+1);
		
		g.setColor(color);
		g.drawLine(gridLeft, sliderY, gridLeft+gridWidth, sliderY);
			    	    	
    	// The 17 ticks mark zoom levels 1 to 17.
    	for (int i=0;i<=16;i++) {
    		int tickX = gridLeft+(i*zoomStep);
    		g.drawLine(tickX, sliderY-3, tickX, sliderY+3);
    	}
    	
    	
		// Level 1 sits on the first tick and 17 on the last; e.g. a step of 10 at level 12 puts
		// the 5-pixel-wide marker centred 110 pixels right of gridLeft.
		final int	markerOffset	= zoomStep*(zoomLevel-1);

		g.fillRect(gridLeft + markerOffset - 2, sliderY - 7, 5, 15);
	}
    
    
    final boolean onUp ()
    {
        if (items != null)
        {
        	int length = items.length;
        	// With off checked, the wrap range drops the last row; e.g. with three rows the
        	// selection cycles through 0 and 1 only.
        	if(selectedOption==OPTION_OFF)
        		length--;
            if (selectedIndex > 0)
                --selectedIndex;
            else
                selectedIndex = length - 1;
            // Key labels switch to the slider set only while row 2 is selected.
            if(selectedIndex==2){
            	labels=Labels.zoomLevelKeys;
            }else{            	
            	labels			= Labels.zoomKeys;
            }
            return true;
        }
        return false;
    }

    final boolean onDown ()
    {
        if (items != null)
        {
        	int length = items.length;
        	if(selectedOption==OPTION_OFF)
        		length--;
            if (selectedIndex < length - 1)
                ++selectedIndex;
            else
                selectedIndex = 0;
            if(selectedIndex==2){
            	labels=Labels.zoomLevelKeys;
            }else{            	
            	labels			= Labels.zoomKeys;
            }
            return true;
        }
        return false;
    }
    
    final void onLeft ()
    {
    	if (items != null) {
        	// The zoom changes only while on is checked and is clamped to 1..17.
        	if (selectedOption==OPTION_ON && zoomLevel>1)
        		zoomLevel--;
    	}
    }

    final void onRight ()
    {
    	if (items != null) {
    		if (selectedOption==OPTION_ON && zoomLevel<17)
    			zoomLevel++;
    	}
    }
    

    public final  void onLeftKey ()
    {
        // On a radio row the row index becomes the option, and on the slider row the key resets
        // the zoom to 12.
        if (selectedIndex < 2)
        	selectedOption=selectedIndex;
        else if (selectedIndex==2) {
        	zoomLevel=12;
        }
    }

    public final  void onActivate ()
    {
    	// Activating the slider row does nothing, so only the left key resets the zoom.
    	if (selectedIndex!=2)
    		onLeftKey();
    }

    public final  void onRightKey ()
    {
        
        // Off is saved as rememberZoom true. On saves rememberZoom false plus the chosen level,
        // which is also applied through GeoMapHelper before settings are saved.
        if(selectedOption==OPTION_OFF) {
        	AppData.rememberZoom=true;
        } else {
        	AppData.rememberZoom=false;
        	AppData.defaultZoom=zoomLevel;
        	GeoMapHelper.selectZoom(zoomLevel);
        }
        AppData.saveSettings();
        host.closeSubScreen();
    }
    
}
