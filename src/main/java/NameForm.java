import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name after a race and shows the score to be recorded. OK goes on to the
 * menu's country picker (screen 60), which saves the record.
 */
public final class NameForm extends Form implements CommandListener {

    Crash240 midlet;
    /**
     * Holds at most 12 characters.
     */
    TextField nameField = new TextField("Ismingiz:", "", 12, TextField.ANY);
    /**
     * The race sets it to the menu's score when it hands the display back.
     */
    StringItem scoreItem = new StringItem("Achko:", "0");
    String playerName, scoreText, submitData, country;
    boolean submitOnline;

    public NameForm(Crash240 crash240) {
        super("Natijani yozish");
        midlet = crash240;
        append(nameField);
        append(scoreItem);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // OK is the only command, so any command goes on to the country picker. The name is not
        // read here.
        midlet.menu.screen = 60;
        midlet.gameLoop.activeScreen = 0;
        midlet.display.setCurrent(midlet.menu);
    }

    /**
     * Takes the name from the form and the score from the menu. submitData is the record the
     * world score upload sends, in the local table's form; country must be set first.
     */
    void readFields() {
        playerName = nameField.getString();
        scoreText = "" + midlet.menu.score;
        // Records.field() finds every field by the "::" after it, the last one included; score
        // 2004 gives "name::2004::country::".
        submitData = playerName + "::" + scoreText + "::" + country + "::";
    }
}
