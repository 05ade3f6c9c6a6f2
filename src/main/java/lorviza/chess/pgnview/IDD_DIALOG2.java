/*
 * Builds an image-skinned variant of the viewer form inside a PgnView parent, placing each control
 * at fixed pixel positions with no layout manager. setParent, setPieceSize and the two colour
 * setters must come before createControls, which adds the board, lists, link labels, event label
 * and update label once. createButtons, which also needs the parent and piece size, loads the skin
 * images through a MediaTracker, places six image buttons that report clicks to the parent, and
 * computes the frame coordinates that paint uses. The parent fills the move list through setGame
 * and addMove, one row per pair of move tokens.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;
import lorviza.gui.ImageButton2;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;
import java.util.StringTokenizer;

public class IDD_DIALOG2 implements PgnViewForm
{
   public static final String MSG_INFO = "Pgn World Viewer v1.62";
   public static final String MSG_FOR  = "Created by Jane Doe for the Sample Society";
   private static final String LINK_SITE   = "http://pgnviewer.example:8080/index_chess.html";
   private static final String LINK_FOR    = "http://society.example/";

   private PgnView m_Parent     = null;
   private Panel   m_Buttons,m_Texts;
   private boolean m_fInitialized = false;

   private int m_iPieceSize;

    /**
     * Background for the lists, read only in createControls; left null, the lists inherit the
     * parent's background.
     */
    public Color txtBgColor = null;
    /**
     * Background of the link labels and the update label, also read only in createControls.
     */
    public Color topFrColor = null;

    private Image   m_start1;
    private Image   m_start3;
    private Image   m_end1;
    private Image   m_end3;
    private Image   m_next1;
    private Image   m_next3;
    private Image   m_back1;
    private Image   m_back3;
    private Image   m_refr1;
    private Image   m_refr3;
    private Image   m_save1;
    private Image   m_save2;
    private Image   m_save3;
    private Image   imgTop,imgBottom;
    private Image   imgFrTop,imgFrBottom,imgFrRight,imgFrLeft;
    /**
     * Frame image coordinates around the board, computed in createButtons from the piece size and
     * read by paint.
     */
    private int     iXFrame,iX3Frame,iYFrame,iY2Frame,iY3Frame;

    private AUrlLabel    IDC_STATIC1;
    private AUrlLabel    IDC_STATIC2;
    private Label        IDC_STATIC_EVENT;
    private Label       IDC_STATIC_UPDATE;
    private Button        IDC_BEGIN;
    private Button        IDC_BACK;
    private Button        IDC_NEXT;
    private Button        IDC_END;
    private Button        IDC_REFRESH;
    private List        IDC_LIST_MOVES;
    private List        IDC_LIST_GAMES;
    private List        IDC_LIST_FILES;
    private ChessBoard  IDC_CANVAS;
    private ImageButton2 IDC_BUT2START;
    private ImageButton2 IDC_BUT2END;
    private ImageButton2 IDC_BUT2BACK;
    private ImageButton2 IDC_BUT2NEXT;
    private ImageButton2 IDC_BUT2REFRESH;
    private ImageButton2 IDC_SAVEPGN;
    
    public void setParent(PgnView pParent)
    {
        m_Parent = pParent;
    }

    
    public boolean createControls()
    {
        if(!m_fInitialized && m_Parent != null) 
	    {
			Font  pFont = m_Parent.getFont();
			if (pFont != null)
			{
				Font	pNewFont = new Font(pFont.getName(), pFont.getStyle(),12);
				m_Parent.setFont(pNewFont);
			}
		
            // With no layout manager, every child needs explicit bounds, so each component added
            // below gets setBounds first.
            m_Parent.setLayout(null);

			// The text panel gets two or three rows; the third is used only by the file list built
			// when more than one file is loaded.
			m_Buttons = new Panel(new GridLayout(1,6, 5, 2));
			if (m_Parent.m_iFiles2Load < 2)
				m_Texts   = new Panel(new GridLayout(2,1, 2,5));
			else
				m_Texts   = new Panel(new GridLayout(3,1, 2,5));
            
            IDC_STATIC1 = new AUrlLabel(MSG_INFO,Label.CENTER);

            IDC_STATIC1.setTarget( m_Parent, LINK_SITE ,"_blank" );
            IDC_STATIC2 = new AUrlLabel(MSG_FOR,Label.CENTER);
            IDC_STATIC2.setTarget( m_Parent, LINK_FOR ,"_blank" );
			
	    // Add the buttons
			IDC_BEGIN = new Button("|<");
			m_Buttons.add(IDC_BEGIN);
			IDC_BACK = new Button("<");
			m_Buttons.add(IDC_BACK);
			IDC_NEXT = new Button(">");
			m_Buttons.add(IDC_NEXT);
			IDC_END = new Button(">|");
			m_Buttons.add(IDC_END);
			
			Label pLabel = new Label("");
			m_Buttons.add(pLabel);
			IDC_REFRESH = new Button("Refresh");
			m_Buttons.add(IDC_REFRESH);
                        
            IDC_STATIC_EVENT = new Label("");
            IDC_STATIC_EVENT.setForeground(Color.white);
            IDC_STATIC_EVENT.setAlignment(Label.LEFT);
            IDC_STATIC_UPDATE = new Label("");
            IDC_STATIC_UPDATE.setForeground(Color.white);
            // topFrColor must already be set; null leaves the label on the parent's background.
            IDC_STATIC_UPDATE.setBackground(topFrColor);
            IDC_STATIC_UPDATE.setAlignment(Label.LEFT);

			        // The List
			IDC_LIST_GAMES = new List();
                    IDC_LIST_GAMES.setBackground(txtBgColor);
			m_Texts.add(IDC_LIST_GAMES);
			IDC_LIST_MOVES = new List();
                    IDC_LIST_MOVES.setBackground(txtBgColor);
			m_Texts.add(IDC_LIST_MOVES);
			
			if (m_Parent.m_iFiles2Load > 1)
			{
                // Numbered from 1, each entry shows its description when the index is below
                // m_iDescript and the file name otherwise.
                IDC_LIST_FILES = new List();
                IDC_LIST_FILES.setBackground(txtBgColor);
				// List the files, by description where one is given
				for (int i = 0; i < m_Parent.m_iFiles2Load; i++)
					if (i < m_Parent.m_iDescript)
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sDescript[i]);
					else
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sFiles2Load[i]);
				m_Texts.add(IDC_LIST_FILES);
			}
            IDC_CANVAS = new SimpleChessBoard();
            // The board's top-left corner sits at (45,70); the frame coordinates in createButtons
            // are fixed offsets from this point, so moving the board means changing them too.
            IDC_CANVAS.setBounds(45,70,m_iPieceSize*8,m_iPieceSize*8);
            m_Parent.add(IDC_CANVAS);

            // The event label runs below the board at y 340; with a piece size of 30, the board
            // ends at y 310.
            IDC_STATIC_EVENT.setBounds(35,340,550,20);
            IDC_STATIC_EVENT.setFont(new Font("system", Font.BOLD, 12));
            m_Parent.add(IDC_STATIC_EVENT);
            
            // The update label at y 415 lies over the bottom image painted from y 408, on the same
            // row as the save button at x 540.
            IDC_STATIC_UPDATE.setBounds(30,415,500,25);
            IDC_STATIC_UPDATE.setFont(new Font("system", Font.BOLD, 12));
            m_Parent.add(IDC_STATIC_UPDATE);
            
            // The lists sit in a fixed 256 by 256 block whose x of 350 is 305 pixels right of the
            // board's 45, the same offset paint uses for the second frame.
            m_Texts.setBounds(350,70,256,256);
            m_Parent.add(m_Texts);
            IDC_STATIC1.setBounds(30,10,180,25);
            IDC_STATIC1.setBackground(topFrColor);
            IDC_STATIC1.setNormalColor(Color.white);
            IDC_STATIC1.setFont(new Font("system", Font.BOLD, 14));
            m_Parent.add(IDC_STATIC1);
            IDC_STATIC2.setBounds(230,10,370,25);
            IDC_STATIC2.setBackground(topFrColor);
            IDC_STATIC2.setNormalColor(Color.white);
            IDC_STATIC2.setFont(new Font("system", Font.BOLD, 14));
            m_Parent.add(IDC_STATIC2);
            
            m_fInitialized = true;

            return true;
        }
        return false;
    }

    public void createButtons()
		{
		// Requires setParent first; every image is resolved relative to the parent's baseURL.
		URL codeBase = m_Parent.baseURL;
		// Preload the images
		MediaTracker tracker = new MediaTracker(m_Parent);
		imgTop = m_Parent.getImage(codeBase, "gifs/top.gif");
		tracker.addImage(imgTop, 1);
		imgBottom = m_Parent.getImage(codeBase, "gifs/bottom.gif");
		tracker.addImage(imgBottom, 1);
		imgFrTop = m_Parent.getImage(codeBase, "gifs/frame_top.gif");
		tracker.addImage(imgFrTop, 1);
		imgFrBottom = m_Parent.getImage(codeBase, "gifs/frame_bottom.gif");
		tracker.addImage(imgFrBottom, 1);
		imgFrRight = m_Parent.getImage(codeBase, "gifs/frame_right.gif");
		tracker.addImage(imgFrRight, 1);
		imgFrLeft = m_Parent.getImage(codeBase, "gifs/frame_left.gif");
		tracker.addImage(imgFrLeft, 1);

		m_start1 = m_Parent.getImage(codeBase, "gifs/start1.gif");
		tracker.addImage(m_start1, 1);
		m_start3 = m_Parent.getImage(codeBase, "gifs/start3.gif");
		tracker.addImage(m_start3, 1);
		m_end1 = m_Parent.getImage(codeBase, "gifs/end1.gif");
		tracker.addImage(m_end1, 1);
		m_end3 = m_Parent.getImage(codeBase, "gifs/end3.gif");
		tracker.addImage(m_end3, 1);
		m_next1 = m_Parent.getImage(codeBase, "gifs/next1.gif");
		tracker.addImage(m_next1, 1);
		m_next3 = m_Parent.getImage(codeBase, "gifs/next3.gif");
		tracker.addImage(m_next3, 1);
		m_back1 = m_Parent.getImage(codeBase, "gifs/back1.gif");
		tracker.addImage(m_back1, 1);
		m_back3 = m_Parent.getImage(codeBase, "gifs/back3.gif");
		tracker.addImage(m_back3, 1);
		m_refr1 = m_Parent.getImage(codeBase, "gifs/refresh1.gif");
		tracker.addImage(m_refr1, 1);
		m_refr3 = m_Parent.getImage(codeBase, "gifs/refresh3.gif");
		tracker.addImage(m_refr3, 1);
		m_save1 = m_Parent.getImage(codeBase, "gifs/save1.gif");
		tracker.addImage(m_save1, 1);
		m_save2 = m_Parent.getImage(codeBase, "gifs/save2.gif");
		tracker.addImage(m_save2, 1);
		m_save3 = m_Parent.getImage(codeBase, "gifs/save3.gif");
		tracker.addImage(m_save3, 1);

		try
			{
			// An interrupt ends the wait early, and the buttons are still built with whatever has
			// loaded.
			tracker.waitForID(1);
			}
		catch (InterruptedException e)
			{
			}
		// Each navigation button passes its first image twice; only the save button gets three
		// distinct images.
		IDC_BUT2START = new ImageButton2(m_start1,m_start1,m_start3);
		IDC_BUT2END = new ImageButton2(m_end1,m_end1,m_end3);
		IDC_BUT2BACK = new ImageButton2(m_back1,m_back1,m_back3);
		IDC_BUT2NEXT = new ImageButton2(m_next1,m_next1,m_next3);
		IDC_BUT2REFRESH = new ImageButton2(m_refr1,m_refr1,m_refr3);
		IDC_SAVEPGN = new ImageButton2(m_save1,m_save2,m_save3);

		// Navigation buttons start at x 40 and sit 90 pixels apart at 40, 130, 220 and 310; each
		// is 86 wide, leaving 4-pixel gaps. Refresh starts at 494 and is wider, at 115.
		IDC_BUT2START.setBounds(40,370,86,27);
		IDC_BUT2START.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2START);
		IDC_BUT2BACK.setBounds(90+40,370,86,27);
		IDC_BUT2BACK.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2BACK);
		IDC_BUT2NEXT.setBounds(180+40,370,86,27);
		IDC_BUT2NEXT.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2NEXT);
		IDC_BUT2END.setBounds(270+40,370,86,27);
		IDC_BUT2END.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2END);
		IDC_BUT2REFRESH.setBounds(360+134,370,115,27);
		IDC_BUT2REFRESH.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2REFRESH);
		// The save button sits on the update label's row, just right of that label, which ends at
		// x 530.
		IDC_SAVEPGN.setBounds(540,415,34,27);
		IDC_SAVEPGN.addActionListener(m_Parent);
		IDC_SAVEPGN.setCursor(new Cursor(Cursor.HAND_CURSOR));
		m_Parent.add(IDC_SAVEPGN);

		// Frame positions around the board
		int bsize = m_iPieceSize*8;
		// Top and left frame pieces start 7 pixels above and left of the board at (45,70), while
		// bottom and right pieces start at its far edges: with a piece size of 30, bsize is 240,
		// iY2Frame is 310 and iX3Frame is 285.
		iXFrame = 38;
		iYFrame = 63;
		iY2Frame = 70 + bsize;
		iX3Frame = 45+bsize;
		iY3Frame = 70;
		}

    public List    getGamesList()
    {
		return IDC_LIST_GAMES;
    }

    public Component    getMovesList()
    {
		return IDC_LIST_MOVES;
    }

    public void selectMove(int iIndex, boolean bFlag)
        {
        // Two half-moves per row: indices 1 and 2 select row 0, and 5 and 6 select row 2.
        IDC_LIST_MOVES.select((iIndex-1)/2);
        }

    /**
     * Keeps the first iItemCount rows and deletes the rest; nothing is removed when the count
     * reaches the list size.
     */
    public void removeRemainingMoves(int iItemCount)
        {
        while (iItemCount < IDC_LIST_MOVES.getItemCount()) IDC_LIST_MOVES.remove(iItemCount);
        }

    public void removeAllMoves()
        {
        IDC_LIST_MOVES.removeAll();
        }

    public int getSelectedMove()
        {
        // Row 1 gives half-move 3; with no selection the row is -1 and the result is -1.
        return (2*IDC_LIST_MOVES.getSelectedIndex()+1);
        }

    public void addMove(String sItem,int idxItem)
        {
        // Rows that already hold the same text are left alone; a new item is always appended at
        // the end, whatever idxItem is.
        if (IDC_LIST_MOVES.getItemCount() > idxItem)
            {
            if (!IDC_LIST_MOVES.getItem(idxItem).equals(sItem))
                IDC_LIST_MOVES.replaceItem(sItem,idxItem);
            }
        else
            IDC_LIST_MOVES.add(sItem);
        }

	public void setGame(PgnGame CurrentGame)
		{
		// Pairs consecutive space-separated tokens into numbered rows, padding the first part to
		// 17 characters: e4 e5 becomes 1. e4, twelve spaces, e5.
		StringTokenizer st = new StringTokenizer(CurrentGame.getClearMoves()," ");
		int	istr = 1;
		while (st.hasMoreTokens())
			{
			String str = ""+istr+". "+st.nextToken();
			for (int i = str.length(); i < 17; i++)
				str += " ";
			if (st.hasMoreTokens())
				str += st.nextToken();
			addMove(str,istr-1);
			istr++;
			}
		}

    public List    getFilesList()
        {
        return IDC_LIST_FILES;
        }
       
    public void setPieceSize(int iSize)
        {
        m_iPieceSize = iSize;
        }
    
    /**
     * Stored for createControls only; calling it afterwards leaves controls that are already built
     * unchanged.
     */
    public void setTextBgColor(Color tbcolor)
        {txtBgColor = tbcolor;}

        
    public void setTopFgColor(Color tcolor)
        {topFrColor = tcolor;}

    public ChessBoard getChessCanvas()
        {
        return IDC_CANVAS;
        }

    public Component getRefreshButton()
        {
        return IDC_BUT2REFRESH;
        }

    public Component getBackButton()
        {
        return IDC_BUT2BACK;
        }

    public Component getEndButton()
        {
        return IDC_BUT2END;
        }

    public Component getNextButton()
        {
        return IDC_BUT2NEXT;
        }

    public Component getStartButton()
        {
        return IDC_BUT2START;
        }
        
    public Component getSaveButton()
        {
        return IDC_SAVEPGN;
        }
        
    public Label getEventLabel()
        {
        return IDC_STATIC_EVENT;
        }
        
    public Label getUpdateLabel()
        {
        return IDC_STATIC_UPDATE;
        }
        
    /**
     * This form shows no clock text; both time setters ignore their argument.
     */
    public void setWhiteTime(String sText)
        {}
            
    public void setBlackTime(String sText)
        {}
    
    public void paint(Graphics g)
		{
		// Header and footer images are drawn at fixed positions, with the footer at y 408 behind
		// the update label and save button.
		g.drawImage(imgTop, 0, 0, null);
		g.drawImage(imgBottom, 0, 408, null);
		// Draws the four frame pieces around the board, then repeats them 305 pixels to the right
		// around the lists, whose panel starts at x 350 just as the board starts at 45.
		g.drawImage(imgFrTop,iXFrame,iYFrame,null);
		g.drawImage(imgFrBottom,iXFrame,iY2Frame ,null);
		g.drawImage(imgFrRight,iX3Frame,iY3Frame ,null);
		g.drawImage(imgFrLeft,iXFrame,iY3Frame ,null);
		g.drawImage(imgFrTop,iXFrame+305,iYFrame,null);
		g.drawImage(imgFrBottom,iXFrame+305,iY2Frame ,null);
		g.drawImage(imgFrRight,iX3Frame+305,iY3Frame ,null);
		g.drawImage(imgFrLeft,iXFrame+305,iY3Frame ,null);
		}
}
