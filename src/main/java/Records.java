/**
 * The local score table. Only the members the menu uses for now.
 */
public final class Records {

    String names[] = {"", "", "", "", ""};
    int scores[] = new int[5];
    String entry;

    void load() {
    }

    void save() {
    }
}
