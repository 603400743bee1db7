/*
 * Shared constants that the screens import. These are the command objects, the text for the
 * tutorial, credits, menu and quotes, and the fonts. Commands are single shared instances, so
 * listeners can tell them apart by reference, as NameEntryCanvas does with ==.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Game-wide constant definitions: commands, label tables, and fonts.
 */
public interface GameConstants {
    Command okCommand = new Command("OK", Command.CANCEL, 1);
    Command editCommand = new Command("Edit", Command.OK, 1);
    Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    Command selectCommand = new Command("Select", Command.CANCEL, 1);
    Command backCommand = new Command("Back", Command.BACK, 2);

    /**
     * These are short lines sized for a narrow screen and are drawn one per row.
     */
    String[] tutorialLines = {
        "Press<Left/Right>or",
        "<3/8> to control",
        "the flippers.",
        "Hit the red arrow.",
        "HOLD <2> or <9> to",
        "launch the ball."
    };
    /**
     * Empty strings give blank rows between groups.
     */
    String[] creditsLines = {
        "", "", "", "", "ACME TEAM", "",
        "Executive Producer:", "Alan Reed", "",
        "Producer:", "Brian T. Cole", "",
        "Associate Producer:", "Carl Mercer", "",
        "Assistant Producer:", "Diana Holt", "",
        "Senior Tester:", "Edward K. Marsh", "",
        "Testers:", "Frank Doyle", "George Palmer", "Henry Walsh",
        "Ian Foster", "Jack Turner", "Keith Morgan", "Leon Barker", "",
        "", "DEVELOPMENT", "TEAM", "",
        "Programmer:", "Mark Ellis", "",
        "Artist:", "Neil Shaw", "",
        "Designer:", "Oscar Hale", "",
        "Composer:", "Paul Grant", "",
        "Technical Writer:", "Rita Quinn", "",
        "Testers:", "Sean Webb", "Tom Fisher", "Victor Lane", "",
        "Producers:", "Walter Price", "Oscar Hale", "",
        "Executive Producer:", "Xavier Dunn"
    };
    /**
     * MenuCanvas uses this order by index. Index 3 gets an on/off suffix, and resetSelection(true)
     * hides index 0.
     */
    String[] mainMenuItems = {
        "Continue", "New Terror", "High Scores", "Sound", "Credits", "About", "Help", "Exit"
    };

    /**
     * Indexed by soundEnabled, with 0 for off and 1 for on. The leading spaces separate the suffix
     * from the menu label.
     */
    String[] onOffLabels = {" Off", " On"};
    String[] quotes = {
        "You have pretty skin. Give it to us!",
        "You have awakened us from our ancient slumber.",
        "Join us!",
        "One by one...we will take you.",
        "There's SOMETHING down there."
    };
    Font tinyFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    Font plainFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font boldFont = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * This is the same Font object as boldFont, not a separate font.
     */
    Font labelFont = boldFont;
}
