/*
 * Builds a tree of drawable elements for MIDP Graphics, each selected by a numeric kind: 1 is an
 * image, 3 a filled or bordered rectangle, 20 a text label and 42 a container. Leaf sizes come
 * from measure. Container sizes come from layoutChildren, which sums the sizes already set on the
 * children, so children must be measured before their container is laid out. paint draws each
 * element at the current Graphics origin. A container lays itself out on first paint, then
 * translates the origin to each child in turn and restores it afterwards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Displays text, decorations, images and other automatically aligned elements
 * GUI element used to render (draw) hierarchies of visual elements
 * Children are automatically laid out
 */

public final class Widget {

	/**
	 * Shared by every widget created afterwards as its starting renderer.
	 */
	public static BitmapFont defaultRenderer=new BitmapFont(0);

	public int x = 0;
	public int y = 0;
	/**
	 * Stays -1 until measure or layoutChildren sets a size.
	 */
	public int width = -1;
	public int height = -1;
	public boolean visible = true;

    // element kind
	private short kind = -1;
	public int id = -1;
	public int action = -1;
    // drawing flags are passed to the Graphics draw functions as anchor
	public int drawFlags = 0;

	// contents
	private Image image = null;
	public String text = null;

	// renderer (and alternative one)
	public BitmapFont renderer = null;
	public BitmapFont alternateRenderer = null;

	// appearence
	private int fillColor = -1;
	/**
	 * As with fillColor, -1 means none: paint draws the fill or outline only for values above -1.
	 */
	private int borderColor = -1;

	/**
	 * Created only for kind 42; other kinds keep null, so layoutChildren applies to containers
	 * alone.
	 */
	public Vector children = null;

	// layout type
	public int layoutMode=-1;
	// gap between child widgets
    private int gap = 2;
    // children extents
    private int contentX = 0;
    /**
     * Together with contentX, this is the offset of the child block inside the container. The
     * content extents below hold the summed child sizes, computed by layoutChildren.
     */
    private int contentY = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * Set by layoutChildren so that paint lays out only once.
     */
    private boolean laidOut = false;
	
	// caption
	private int highlightColor=-1;
	/**
	 * When set, layout reserves room for a caption line, and paint draws the caption frame and
	 * text.
	 */
	private boolean captioned = false;
	private int captionPadding = 2;
	
	

	public Widget(short kind, int id)
	{
		this.kind = kind;
		this.id = id;

		// set default renderer
		this.renderer=defaultRenderer;
		
		// create empty children collection when creating a container widget
		if (this.kind==42) {
			this.children = new Vector();
		}
	}


	/**
	 * Takes width and height from the image for kinds 1 and 41, and from the renderer's text width
	 * and line height for kinds 20 to 40. Other kinds keep their current size, so fills and
	 * containers get theirs from the caller or from layoutChildren.
	 */
	public final void measure() {
		// this function measures width and height of the widget to avoid computing it multiple times at drawing
		if (kind==1)
        {
            width = image.getWidth();
			height = image.getHeight();
		}		
		else if (kind>=20 && kind<41) {
			width = renderer.measureWidth(text);
			height = renderer.getLineHeight();
		}
		else if (kind==41)
        {
            width = image.getWidth();
			height = image.getHeight();
		}
	}

	/**
	 * Makes the container captioned: the frame uses color, and highlightColor becomes 0, so paint
	 * fills the caption background with color 0.
	 */
	public final void setCaption(String text, int color, int titleColor) {
        this.text = text;
        this.borderColor=color;
        this.highlightColor=0;
        this.captioned=true;
	}

    public final void paint(Graphics g)
    {
        switch (kind)
        {
            // Fill
            case 3:
                g.getColor();
                // Fill and outline are each skipped when their color is -1.
                if (this.fillColor>-1) {
                    g.setColor(this.fillColor);
                    g.fillRect(0, 0, width, height);
                }
                if (this.borderColor>-1) {
                    g.setColor(this.borderColor);
                    g.drawRect(0, 0, width, height);
                }
                break;
            // Image
            case 1:
                g.drawImage(this.image, 0, 0, drawFlags);
                return;
            //Label
            case 20:
                // The alternate renderer, when set, takes precedence and draws in its own color.
                if (this.alternateRenderer != null)
                {
                    this.alternateRenderer.drawString(this.text,0,0,drawFlags,g, alternateRenderer.color, 0);
                }
                else
                {
                    renderer.drawString(this.text,0, 0, drawFlags, g, renderer.color, 0);
                }
                return;
            // container
            case 42:
                // Layout runs on the first paint only.
                if (!laidOut) layoutChildren();
                int xpos=contentX;
                int ypos=contentY;
                // captioned compound 
                if (captioned) {
                    xpos = xpos + captionPadding;
                    ypos = ypos + captionPadding + renderer.getLineHeight();
                }
			    for(int c = 0 ; c < children.size(); c++)
			    {
                    int _alignment = 0;
                    Widget _w = (Widget) children.elementAt(c);
                    // The child's horizontal anchor picks the x offset. LEFT keeps 0, RIGHT moves
                    // to the container's right edge and HCENTER to its middle, so the child's own
                    // anchor lines up there. LEFT is tested first when several bits are set.
                    if ((_w.drawFlags & Graphics.LEFT) == Graphics.LEFT)
                    {
                        _alignment = 0;
                    }
                    else if ((_w.drawFlags & Graphics.RIGHT) == Graphics.RIGHT)
                    {
                        _alignment = this.width;
                    }
                    else if ((_w.drawFlags & Graphics.HCENTER) == Graphics.HCENTER)
                    {
                        _alignment = this.width / 2;
                    }
                    
                    // The translations are undone in reverse right after the child paints, so
                    // every child starts from the container origin plus its running position.
                    g.translate(xpos, ypos);
                    g.translate(_alignment, 0);
                    _w.paint(g);
                    g.translate(-_alignment, 0);
                    g.translate(-xpos, -ypos);
                    // vertical flows (1, 4) stack children downwards, horizontal flows (2, 5) side by side
				    if (layoutMode == 4 || layoutMode == 1)
                    {
                        ypos = ypos + _w.height + gap;
                    }
                    else if (layoutMode == 5 || layoutMode == 2)
                    {
                        xpos = xpos + _w.width + gap;
                    }
                }
                // captioned compound here we draw decoration
                if (captioned) { 
                    final int th = renderer.measureWidth(text);
				    final int hh = renderer.getLineHeight();  
                    // flat caption?
                    if (borderColor>-1) {
				        // The frame starts half a line down so its top edge runs through the
				        // caption text. The added padding restores the width that layoutChildren
				        // subtracted.
				        final int yp = hh / 2;
					    g.setColor(borderColor);
					    g.drawRect(0, yp, width+captionPadding+captionPadding-1, height-yp);
				    }
                    // mimic a top caption
                    if (highlightColor!=-1) {
                        // The caption background starts 10 pixels in and is as wide as the text,
                        // and the text is drawn 1 pixel inside it.
                        int cp = 10;
                        g.setColor(highlightColor);
                	    g.fillRect(cp,0,th,hh);
                        renderer.drawString(text,cp+1,1,Graphics.TOP | Graphics.LEFT,g, renderer.color, 0);
                    }                  
                   
                }           
                return;
        }
    }

    /**
     * Sums the sizes of children that are already measured. Vertical modes take the widest child
     * and add the heights plus one gap between neighbours; horizontal modes 2 and 5 do the
     * reverse. contentWidth and contentHeight are not reset, so this must run only once, and paint
     * relies on laidOut for that.
     */
    public final void layoutChildren() {
        boolean vertical = true;
        // horizontal flows lay children out side by side
        if (layoutMode == 5) vertical=false;
        if (layoutMode == 2) vertical=false;
        for (int c=0; c<children.size() ; c++) {
            Widget w = (Widget) children.elementAt(c);
            if (vertical)
            {
                if (w.width>contentWidth) contentWidth = w.width;
                contentHeight = contentHeight + w.height;
                // The gap goes only between children: heights 10, 20 and 10 with gap 2 give
                // 10+2+20+2+10 = 44.
                if (c<children.size()-1) contentHeight = contentHeight + gap; 
            }
            else
            {
                if (w.height>contentHeight) contentHeight = w.height;
                contentWidth = contentWidth + w.width;
                if (c<children.size()-1) contentWidth = contentWidth + gap; 
            }
        }
        // centered vertical flow
        if (layoutMode == 4) {
            // Centers the content inside a fixed height: height 60 and content 44 give contentY =
            // (60-44)/2 = 8. A height no larger than the content grows to fit it.
            if (contentHeight<height) 
            {
                contentY = (height - contentHeight) / 2;
            }
            else
            {
                contentY = 0;
                height = contentHeight;
            }
        }
        // centered horizontal flow
        else if (layoutMode == 5) {
            // Works the same way for width. An unset width of -1 is below any content width, so it
            // takes the content width.
            if (contentWidth<width) 
            {
                contentX = (width - contentWidth) / 2;
            }
            else
            {
                contentX = 0;
                width = contentWidth;
            }
        }
       // adjust width according to the layout mode
        if (layoutMode == 2) {
            width = contentWidth;
            height = contentHeight;
        } else if (layoutMode == 1) {
            width = contentWidth;
            height = contentHeight;
        }
        // offset captioned elements 
        if (captioned) {
            width = width - captionPadding - captionPadding;
            height = height + captionPadding + captionPadding + renderer.getLineHeight();
        }
        laidOut = true;
    }
}
