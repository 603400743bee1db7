/*
 * Keeps a seven-entry high score table and draws it on a canvas. The constructor loads the table
 * from record 1 of the PinballScores store, or writes the defaults when the store is empty.
 * findInsertIndex ranks a score, addScore inserts it and saves through writeScores, and paint lays
 * out a title band, the table and a footer. flashHighlight and clearHighlight choose the title,
 * and run repaints a blinking first-place title on its own thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen extends Canvas
    implements Runnable, GameConstants
{
    public final void run()
    {
            do
            {
                // blinkCount is tested before the decrement, so a count of 6 gives six repaints
                // 400 ms apart and leaves -1.
                if(blinkCount-- <= 0)
                    break;
                repaint();
                try
                {
                    Thread.sleep(400L);
                }
                catch(InterruptedException interruptedexception) { }
            } while(true);
    }

    public final void keyPressed(int i)
    {
        pinball.handleKey(i);
    }

    public final void hideNotify()
    {
        pinball.stopSoundIfCurrent(this);
    }

    public static final Font smallFont;
    public static final Font headingFont;
    public static final String names[] = {
        "Ash", "Linda", "Scott", "Bruce", "Shelly", "Cheryl", "Bruce"
    };
    public int scores[] = {
        8000, 5000, 3500, 1850, 1000, 500, 300
    };
    public static final int scoreCount;
    // x position of the column divider between names and scores
    public final int nameX = getWidth() / 2 + smallFont.charWidth('@');
    public int highlightIndex;
    public boolean canSubmit;
    public boolean showTitle;
    public Pinball pinball;
    public int blinkCount;

    public HighScoreScreen(Pinball pinball)
        throws Exception
    {
        highlightIndex = -1;
        canSubmit = false;
        showTitle = false;
        blinkCount = 0;
        this.pinball = pinball;
        // Record 1 holds lives as a byte, the sound flag, then each score as an int followed by
        // its name in UTF; writeScores must keep the same order or loading breaks.
        RecordStore recordstore = RecordStore.openRecordStore("PinballScores", true);
        if(recordstore.getNumRecords() == 0)
        {
            writeScores(recordstore);
        } else
        {
            byte abyte0[] = recordstore.getRecord(1);
            // A null record leaves the default table and settings in place.
            if(abyte0 != null)
            {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                this.pinball.lives = datainputstream.readByte();
                this.pinball.soundEnabled = datainputstream.readBoolean();
                for(int i = 0; i < scoreCount; i++)
                {
                    scores[i] = datainputstream.readInt();
                    names[i] = datainputstream.readUTF();
                }

            }
        }
        recordstore.closeRecordStore();
        addCommand(okCommand);
    }

    public final int findInsertIndex(int i)
    {
        // Returns the first rank whose score is strictly lower, so ties go below the older entry,
        // or -1. With the defaults, 5000 ranks 2 and 300 gives -1.
        int j = -1;
        for(int k = 0; k < scoreCount; k++)
        {
            if(i <= scores[k])
                continue;
            j = k;
            break;
        }

        return j;
    }

    public final int addScore(int i, String s)
        throws Exception
    {
        // -2 means submission is closed and -1 means the score does not rank. canSubmit is cleared
        // after a save, so a second call returns -2.
        if(!canSubmit)
            return -2;
        int j = findInsertIndex(i);
        if(j < 0)
            return j;
        // Entries shift down from the bottom so none is overwritten before it moves, and the last
        // entry drops off.
        for(int k = scoreCount - 1; k > j; k--)
        {
            scores[k] = scores[k - 1];
            names[k] = names[k - 1];
        }

        scores[j] = i;
        names[j] = s;
        highlightIndex = j;
        saveScores();
        canSubmit = false;
        return j;
    }

    public final void paint(Graphics g)
    {
        final int w = getWidth();
        final int h = getHeight();
        // y is the band height and ySubtitle the table height, with each row the small font height
        // plus 2.
        int y = headingFont.getHeight() + 4;
        final int ySubtitle = (smallFont.getHeight() + 2) * scoreCount;
        String title = null;
        String subtitle = "High Scores".toUpperCase();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setFont(headingFont);
        g.setColor(0x433013);
        g.fillRect(0, 0, w, y);
        g.fillRect(0, ySubtitle + y, w, y);
        g.setColor(0xc10e12);
        // For first place the title blinks: paint shows NEW CHAMPION on even counts, nothing on
        // odd ones and FIRST PLACE! at zero. Otherwise showTitle picks the plain heading over the
        // rank message.
        if(highlightIndex == 0)
        {
            if(blinkCount == 0)
                title = "FIRST PLACE!";
            else
            if(blinkCount % 2 == 0)
                title = "NEW CHAMPION";
        } else
        if(showTitle)
            title = subtitle;
        else
            title = "NEW #" + (highlightIndex + 1) + " SCORE!";
        if(title != null)
            g.drawString(title, w / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString("High Scores".toUpperCase(), w / 2, y + ySubtitle + 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        g.drawRect(0, 0, w, y);
        g.drawRect(0, y + ySubtitle, w, y);
        g.setFont(smallFont);
        g.drawRect(0, y, w, ySubtitle);
        g.drawRect(nameX, y, 1, ySubtitle);
        for(int i = 0; i < scoreCount; i++)
        {
            g.setColor(highlightIndex == i && !showTitle ? 0xc10e12 : 0);
            // Each row clips the name to the left column and the score to the right one, where it
            // is right-aligned 2 pixels from the edge. The full clip is restored before the row
            // separator is drawn.
            g.setClip(2, y + 2, nameX, y);
            g.drawString(names[i], 2, y + 3, Graphics.TOP | Graphics.LEFT);
            g.setClip(nameX, y + 2, w - nameX, y);
            String s = String.valueOf(scores[i]);
            g.drawString(s, w - g.getFont().stringWidth(s) - 2, y + 3, Graphics.TOP | Graphics.LEFT);
            y += g.getFont().getHeight() + 2;
            g.setColor(0);
            g.setClip(0, 0, w, h);
            g.drawRect(0, y, w, 1);
        }

    }

    public final void saveScores()
        throws Exception
    {
        RecordStore recordstore = RecordStore.openRecordStore("PinballScores", true);
        writeScores(recordstore);
        recordstore.closeRecordStore();
    }

    public final void writeScores(RecordStore recordstore)
        throws Exception
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        dataoutputstream.writeByte(pinball.lives);
        dataoutputstream.writeBoolean(pinball.soundEnabled);
        for(int i = 0; i < scoreCount; i++)
        {
            dataoutputstream.writeInt(scores[i]);
            dataoutputstream.writeUTF(names[i]);
        }

        byte abyte0[] = bytearrayoutputstream.toByteArray();
        // Record 1 is replaced once it exists, so repeated saves reuse the same record.
        if(recordstore.getNumRecords() > 0)
            recordstore.setRecord(1, abyte0, 0, abyte0.length);
        else
            recordstore.addRecord(abyte0, 0, abyte0.length);
    }

    public final void flashHighlight()
    {
        showTitle = false;
        // Only a new first place starts the blink thread; other ranks show their rank message
        // without it.
        if(highlightIndex == 0)
        {
            blinkCount = 6;
            (new Thread(this)).start();
        }
    }

    public final void clearHighlight()
    {
        blinkCount = 0;
        highlightIndex = -1;
        showTitle = true;
    }

    static 
    {
        smallFont = GameConstants.plainFont;
        headingFont = GameConstants.boldFont;
        // names is initialised above this block, so its length, 7, is ready for scoreCount.
        scoreCount = names.length;
    }
}
