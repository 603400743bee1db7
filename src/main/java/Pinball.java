/*
 * Runs the game as a MIDlet and routes between eight screen slots in screens, indexed by state:
 * setState records the previous state, and refreshDisplay shows screens[state]. commandAction
 * turns menu selections and OK, edit and cancel commands into state changes. It uses submitScore
 * and pendingAction to detour through name entry before starting a round, showing scores or
 * exiting, and handleContinue finishes that detour. Lifecycle methods drive the loader, the engine
 * thread and sound, and destroyApp stops the threads and saves the score record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Pinball extends MIDlet
    implements CommandListener, GameConstants, SoundListener
{

    public final void showError(Exception e)
    {
        Form f = new Form(null);
        f.append("LOW MEMORY. Unable to access data.");
        f.append(e.toString());
        display.setCurrent(f);
        System.out.println(e.toString());
        e.printStackTrace();
    }

    public final String imagePath(String s)
    {
        // Example: imagePath("ball") gives "/ball.png", a resource at the jar root.
        return "/" + s + ".png";
    }

    public final void startApp()
        throws MIDletStateChangeException
    {
        // State 0 is loading: the loader is created and its thread started only once, and each
        // start or resume passes true to setLoaded, which pauseApp reverses.
        if(state == 0)
        {
            if(loader == null)
            {
                loader = new LoadingCanvas(this, this);
                (new Thread(loader)).start();
            }
            loader.setLoaded(true);
        }
        refreshDisplay();
        if(currentSound != null)
            currentSound.resume();
    }

    public final void pauseApp()
    {
        if(state == 0 && loader != null)
            loader.setLoaded(false);
        stopSound();
    }

    public final void destroyApp(boolean flag)
        throws MIDletStateChangeException
    {
        if(screens[2] != null)
            ((MenuCanvas)screens[2]).running = false;
        if(state == 0 && loader != null)
        {
            loader.aborted = true;
            loader.setLoaded(true);
        }
        if(gameThread != null)
        {
            // The engine is flagged to stop and woken, then given 100 ms before its score is read.
            // addScore records the score only if submission is open.
            engine.stopped = true;
            engine.wake();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException interruptedexception) { }
            try
            {
                highScoreScreen.addScore(engine.scoreCounter.score, playerName);
            }
            catch(Exception exception) { }
        }
        try
        {
            // Saving here also stores lives and the sound setting, which share the score record;
            // failures are ignored during shutdown.
            if(highScoreScreen != null)
                highScoreScreen.saveScores();
        }
        catch(Exception exception1) { }
    }

    public final void resumeGame()
    {
        // skipMusicChange, set on entering state 1, absorbs one call; the next call resets the
        // menu and shows it.
        if(skipMusicChange)
            skipMusicChange = false;
        else
        {
            ((MenuCanvas)screens[2]).resetSelection(false);
            setState((byte)2);
        }
    }

    public final void startGameThread()
    {
        // Later calls reuse the running engine thread: flippers reset and the engine is woken. The
        // first call drops the state 0 screen so it can be collected.
        if(gameThread != null)
        {
            engine.resetFlippers();
            engine.wake();
        } else
        {
            screens[0] = null;
            gameThread = new Thread(engine);
            gameThread.start();
            System.gc();
        }
    }

    public final void refreshDisplay()
    {
        display.setCurrent(screens[state]);
    }

    public final void setState(byte newState)
    {
        // previousState changes only on a real switch, so OK on the state 3 screen returns to the
        // screen that opened it, even after repeated calls with the same state.
        if(newState != state)
        {
            previousState = state;
            state = newState;
        }
        if(state == 1)
            skipMusicChange = true;
        refreshDisplay();
    }

    public final boolean submitScore()
    {
        // A qualifying score opens name entry with its rank and plays sound 11 once; callers then
        // set pendingAction to say what follows.
        int index = highScoreScreen.findInsertIndex(engine.scoreCounter.score);
        if(index >= 0)
        {
            ((NameEntryCanvas)screens[4]).showResult(index, engine.scoreCounter.score);
            playSound(11, false);
            setState((byte)4);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean handleKey(int i)
    {
        // Sound toggles with '#' from any screen that forwards its keys here.
        if(i == Canvas.KEY_POUND)
        {
            setSoundEnabled(!soundEnabled);
            return true;
        } else
        {
            return false;
        }
    }

    public final void commandAction(Command xcommand, Displayable displayable)
    {
        if(displayable == screens[2])
        {
            if(xcommand == selectCommand)
            {
                MenuCanvas menucanvas = (MenuCanvas)screens[2];
                // Selections: 0 acts as back, 1 starts a round, 2 shows scores, 3 toggles sound, 4
                // starts the scroll text thread, 5 and 6 show states 7 and 3, and 7 exits.
                // Selections 1 and 7 first offer name entry unless resetToTop is set.
                switch(menucanvas.selected)
                {
                case 0:
                    // Rewriting the command lets the back check below switch to state 1.
                    xcommand = backCommand;
                    stopSound();
                    break;

                case 1:
                    if(menucanvas.resetToTop || !submitScore())
                    {
                        engine.resetRound();
                        setState((byte)1);
                        stopSound();
                    } else
                    {
                        pendingAction = 1;
                    }
                    return;

                case 2:
                    highScoreScreen.clearHighlight();
                    pendingAction = 3;
                    setState((byte)5);
                    return;

                case 3:
                    menucanvas.toggleSound();
                    break;

                case 4:
                    (new Thread((Runnable)screens[6])).start();
                    setState((byte)6);
                    return;

                case 5:
                    setState((byte)7);
                    return;

                case 6:
                    setState((byte)3);
                    return;

                case 7:
                    if(menucanvas.resetToTop || !submitScore())
                        exitGame();
                    else
                        pendingAction = 2;
                    return;

                default:
                    break;
                }
            }
            if(xcommand == backCommand)
                setState((byte)1);
        } else
        if(displayable == screens[4])
        {
            if(xcommand == okCommand)
            {
                try
                {
                    // A failed save shows the error form and stays off the score screen.
                    highScoreScreen.addScore(engine.scoreCounter.score, playerName);
                }
                catch(Exception exception)
                {
                    showError(exception);
                    return;
                }
                setState((byte)5);
                highScoreScreen.flashHighlight();
            } else
            if(xcommand == editCommand)
                ((NameEntryCanvas)screens[4]).editName();
            else
            if(xcommand == cancelCommand)
                handleContinue();
        } else
        if(displayable == screens[5])
        {
            if(xcommand == okCommand)
            {
                highScoreScreen.clearHighlight();
                handleContinue();
            }
        } else
        if(displayable == screens[3])
        {
            if(xcommand == okCommand)
                setState(previousState);
        } else
        if(displayable == screens[6])
        {
            // ScrollTextScreen.run also sends OK here when its text ends; setting stopRequested
            // ends that loop when the OK comes from the user.
            if(xcommand == okCommand)
            {
                ((ScrollTextScreen)screens[6]).stopRequested = true;
                setState((byte)2);
            }
        } else
        if(displayable == screens[7])
            if(xcommand == okCommand)
                setState((byte)2);
    }

    public final void exitGame()
    {
        try
        {
            destroyApp(false);
        }
        catch(MIDletStateChangeException midletstatechangeexception) { }
        notifyDestroyed();
    }

    public final void handleContinue()
    {
        // pendingAction 1 starts a round, 2 exits and 3 returns to the menu. Any other value,
        // including 0, plays the looping sound 12, resets the menu selection and falls through to
        // case 3.
        switch(pendingAction)
        {
        case 1:
            engine.resetRound();
            setState((byte)1);
            stopSound();
            break;

        case 2:
            exitGame();
            break;

        default:
            playSound(12, true);
            ((MenuCanvas)screens[2]).resetSelection(true);

        case 3:
            setState((byte)2);
            break;
        }
        // Clearing afterwards makes each detour run once.
        pendingAction = 0;
    }

    public final void soundStateChanged(Sound sound, int i)
    {
        // currentSound follows the playing sound so that stopSound and startApp can act on it.
        if(i == Sound.SOUND_STOPPED)
            currentSound = null;
        else
        if(i == Sound.SOUND_PLAYING)
            currentSound = sound;
    }

    public final void playSound(int i, boolean flag)
    {
        if(soundEnabled)
        {
            stopSound();
            try
            {
                // A loop count of 0 repeats the sound until stopped, and 1 plays it once. The
                // previous sound is stopped first, and playback errors are ignored.
                sounds[i].play(flag ? 0 : 1);
            }
            catch(Exception exception) { }
        }
    }

    public final void stopSound()
    {
        if(currentSound != null)
            currentSound.stop();
    }

    public final void setSoundEnabled(boolean flag)
    {
        if(!flag)
            stopSound();
        soundEnabled = flag;
    }

    public final void stopSoundIfCurrent(Displayable displayable)
    {
        // Screens call this from hideNotify; the sound stops only if the hidden screen is the one
        // for the current state.
        if(screens[state] == displayable)
            stopSound();
    }

    public Sound sounds[];
    public Sound currentSound;
    public boolean soundEnabled = false;
    public Displayable screens[];
    public Display display;
    public PinballCanvas engine;
    public Thread gameThread;
    /**
     * Index into screens of the screen being shown; 0 is the loading state.
     */
    public byte state = 0;
    public byte previousState;
    public byte lives = 5;
    /**
     * 0 none, 1 start a round, 2 exit, 3 return to the menu; handleContinue acts on it.
     */
    public byte pendingAction = 0;
    public HighScoreScreen highScoreScreen;
    public LoadingCanvas loader = null;
    public String playerName = "Ash";
    public boolean skipMusicChange;

    public Pinball()
    {
        display = Display.getDisplay(this);
        screens = new Displayable[8];
    }
}
