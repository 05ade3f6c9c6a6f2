/*
 * Builds the viewer's plain AWT form inside a PgnView parent using a GridBagLayout. The form has a
 * full-width row of two link labels, the chess board on the left, stacked game, move and optional
 * file lists beside it, and an event label above a row of navigation buttons. setParent and
 * setPieceSize must be called before createControls, which builds everything once and sends every
 * button click to the parent. The parent then reaches the controls through the getters and fills
 * the move list through setGame, addMove and the removal methods, which keep one list row per pair
 * of move tokens.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.StringTokenizer;

public class IDD_DIALOG1 implements PgnViewForm
{
   public static final String MSG_INFO = "Pgn World Viewer v1.62";
   public static final String MSG_FOR  = "Created by Jane Doe for the Sample Society";
   private static final String LINK_SITE   = "http://pgnviewer.example:8080/index_chess.html";
   private static final String LINK_FOR    = "http://society.example/";

   /**
    * Owning viewer; it stays null until setParent, and createControls builds nothing while it is
    * null.
    */
   private PgnView m_Parent     = null;
   private Panel   m_Buttons,m_But2,m_Texts;
   /**
    * Set once the controls exist, so a second createControls call returns false instead of adding
    * duplicate children.
    */
   private boolean m_fInitialized = false;

   /**
    * Edge length of one square; the board is eight times this, so it must be set before
    * createControls or the board is sized 0 by 0.
    */
   private int m_iPieceSize;

	private AUrlLabel    IDC_STATIC1;
	private AUrlLabel    IDC_STATIC2;
    private Label        IDC_STATIC_EVENT;
    private Button        IDC_BEGIN;
    private Button        IDC_BACK;
    private Button        IDC_NEXT;
    private Button        IDC_END;
    private Button        IDC_REFRESH;
    private List        IDC_LIST_MOVES;
    private List        IDC_LIST_GAMES;
	private	List        IDC_LIST_FILES;
    private ChessBoard  IDC_CANVAS;

    public void setParent(PgnView pParent)
    {
        m_Parent = pParent;
    }


    public boolean createControls()
    {
        // Builds only on the first call made with a parent; it returns true for that call and
        // false for every other one.
        if(!m_fInitialized && m_Parent != null) 
	    {
			Font  pFont = m_Parent.getFont();
			if (pFont != null)
			{
				// Keeps the parent's font name and style but forces 12 point, so children that
				// inherit the font share one size.
				Font	pNewFont = new Font(pFont.getName(), pFont.getStyle(),12);
				m_Parent.setFont(pNewFont);
			}
		

	        GridBagLayout       gridbag      = new GridBagLayout(); 
		    GridBagConstraints  constraints1  = new GridBagConstraints();

            m_Parent.setLayout(gridbag);

			m_Buttons = new Panel(new GridLayout(1,6, 5, 2));
			m_But2    = new Panel(new GridLayout(2,1));
			// A third row is reserved only when more than one file will be loaded, matching the
			// file list added further down.
			if (m_Parent.m_iFiles2Load < 2)
				m_Texts   = new Panel(new GridLayout(2,1, 2,5));
			else
				m_Texts   = new Panel(new GridLayout(3,1, 2,5));
            
            
            // Makes the parent displayable by creating its native peer before the children are
            // built.
            m_Parent.addNotify();

            Container   top = new Panel();

            top.setLayout(new GridLayout(1, 2, 30, 30));

            IDC_STATIC1 = new AUrlLabel(MSG_INFO,Label.CENTER);
            IDC_STATIC1.setTarget( m_Parent, LINK_SITE ,"_blank" );
            IDC_STATIC2 = new AUrlLabel(MSG_FOR,Label.CENTER);
            IDC_STATIC2.setTarget( m_Parent, LINK_FOR ,"_blank" );

            top.add(IDC_STATIC1);
            top.add(IDC_STATIC2);
			
            // Set up the constraints for the top row of links.
            constraints1.weightx = 0;   // default = 0
            constraints1.weighty = 0.5; // default = 0
            constraints1.fill    = GridBagConstraints.BOTH;
            // The link row spans the full width.
            constraints1.gridwidth = GridBagConstraints.REMAINDER;
            gridbag.setConstraints(top, constraints1);
            m_Parent.add(top);

	    // Add the buttons
			IDC_BEGIN = new Button("|<");
			// All clicks go to the parent; the getters below hand out these same button instances.
			IDC_BEGIN.addActionListener(m_Parent);
			m_Buttons.add(IDC_BEGIN);
			IDC_BACK = new Button("<");
			IDC_BACK.addActionListener(m_Parent);
			m_Buttons.add(IDC_BACK);
			IDC_NEXT = new Button(">");
			IDC_NEXT.addActionListener(m_Parent);
			m_Buttons.add(IDC_NEXT);
			IDC_END = new Button(">|");
			IDC_END.addActionListener(m_Parent);
			m_Buttons.add(IDC_END);
			
			// The empty label fills the fifth of six grid cells, leaving a gap between the End and
			// Refresh buttons.
			Label pLabel = new Label("");
			m_Buttons.add(pLabel);
			IDC_REFRESH = new Button("Refresh");
			IDC_REFRESH.addActionListener(m_Parent);
			m_Buttons.add(IDC_REFRESH);
                        
            IDC_STATIC_EVENT = new Label("");

			m_But2.add(IDC_STATIC_EVENT);
			m_But2.add(m_Buttons);
			        // The List
			IDC_LIST_GAMES = new List();
			m_Texts.add(IDC_LIST_GAMES);
			IDC_LIST_MOVES = new List();
			m_Texts.add(IDC_LIST_MOVES);
			
			if (m_Parent.m_iFiles2Load > 1)
			{
                // Built only when several files are loaded, so getFilesList returns null
                // otherwise. Rows are numbered from 1 and use the description where one exists:
                // with three files and m_iDescript 1 they read 1. first description, 2. second
                // file name, 3. third file name.
                IDC_LIST_FILES = new List();
				// List the files, by description where one is given
				for (int i = 0; i < m_Parent.m_iFiles2Load; i++)
					if (i < m_Parent.m_iDescript)
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sDescript[i]);
					else
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sFiles2Load[i]);
				m_Texts.add(IDC_LIST_FILES);
			}
            IDC_CANVAS = new SimpleChessBoard();
            // For example, a piece size of 30 gives a 240 by 240 board.
            IDC_CANVAS.setSize(m_iPieceSize*8,m_iPieceSize*8);
    		constraints1.fill = GridBagConstraints.VERTICAL;
            // The board spans four grid rows and takes extra space with weight 1, but fills only
            // vertically.
            constraints1.gridheight = 4;
            constraints1.gridwidth = 1;
	    	constraints1.weightx = 1.0;
	    	constraints1.weighty = 1.0;
            gridbag.setConstraints(IDC_CANVAS, constraints1);
            m_Parent.add(IDC_CANVAS);

            constraints1.fill = GridBagConstraints.BOTH;
            constraints1.gridwidth = GridBagConstraints.REMAINDER;
	    	constraints1.weightx = 1.0;
            // REMAINDER closes the row, so the text panel sits to the right of the board; it still
            // carries the four-row height set for the board.
            gridbag.setConstraints(m_Texts, constraints1);
            m_Parent.add(m_Texts);

            // The button block is the last cell in its column.
            constraints1.gridheight = GridBagConstraints.REMAINDER;
		    // Zero weights keep the event label and buttons at their preferred size, leaving extra
		    // space to the board and lists.
		    constraints1.weightx = 0;
		    constraints1.weighty = 0;
        	gridbag.setConstraints(m_But2, constraints1);
            m_Parent.add(m_But2);
	    	
            m_fInitialized = true;

            return true;
        }

        return false;
    }
    
    public void    createButtons()
    {
    }
    
    public List    getGamesList()
    {
		return IDC_LIST_GAMES;
    }

    public Component    getMovesList()
    {
		return IDC_LIST_MOVES;
    }

    public void selectMove(int iIndex,boolean bFlag)
        {
        // Maps a half-move index to a list row holding two moves: indices 1 and 2 select row 0,
        // and 3 and 4 select row 1; index 0 gives (0-1)/2 = 0 by integer division.
        IDC_LIST_MOVES.select((iIndex-1)/2);
        }

    /**
     * Deletes rows from iItemCount onward, keeping the first iItemCount rows; a count at or beyond
     * the list size removes nothing.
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
        // Inverse of selectMove, giving the first half-move of the selected row: row 2 gives 5,
        // and with no selection getSelectedIndex is -1, so the result is -1.
        return (2*IDC_LIST_MOVES.getSelectedIndex()+1);
        }

    public void addMove(String sItem,int idxItem)
        {
        // An existing row is rewritten only when its text differs, so an unchanged row is left
        // untouched; otherwise the item is appended at the end, whatever idxItem is.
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
        // Splits the move text on spaces and packs two tokens per row, padding the numbered first
        // token to 17 characters so the second lines up: e4 e5 Nf3 yields 1. e4, twelve spaces,
        // e5, then 2. Nf3 padded alone. This method removes no rows.
        StringTokenizer st = new StringTokenizer(CurrentGame.getClearMoves(), " ");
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
     * This form has no colour, clock or custom painting; these hooks accept and ignore their
     * arguments.
     */
    public void setTextBgColor(Color tbcolor)
        {}
        
    public void setTopFgColor(Color tcolor)
        {}

    public ChessBoard getChessCanvas()
        {
        return IDC_CANVAS;
        }

    public Component getRefreshButton()
        {
        return IDC_REFRESH;
        }

    public Component getBackButton()
        {
        return IDC_BACK;
        }

    public Component getEndButton()
        {
        return IDC_END;
        }

    public Component getNextButton()
        {
        return IDC_NEXT;
        }

    public Component getStartButton()
        {
        return IDC_BEGIN;
        }
        
    /**
     * Returns a new button that is never added to the form, so this layout shows no save control.
     */
    public Component getSaveButton()
        {
        return new Button();
        }
        
    public Label getEventLabel()
        {
        return IDC_STATIC_EVENT;
        }
        
    /**
     * Returns a new label on each call that is not part of the form.
     */
    public Label getUpdateLabel()
        {
        return new Label();
        }
        
    public void setWhiteTime(String sText)
        {}
            
    public void setBlackTime(String sText)
        {}

    public void paint(Graphics g)
		{
		}


}
