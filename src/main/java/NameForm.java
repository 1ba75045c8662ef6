import javax.microedition.lcdui.Form;

/**
 * The name form. Only the members the menu uses for now.
 */
public final class NameForm extends Form {

    Crash240 midlet;
    String playerName, scoreText, submitData, country;
    boolean submitOnline;

    public NameForm(Crash240 crash240) {
        super("Ism");
        midlet = crash240;
    }

    void readFields() {
    }
}
