package jalrenia;

import java.util.ListResourceBundle;

public class Res extends ListResourceBundle {

    static final Object[][] contents = {
        {"uploader_gif", "uploader.gif"},

    };

    /**
     * Returns the contens of this <code>ListResourceBundle</code>.
     *<p>
     * @return the contens of this <code>ListResourceBundle</code>.
     */
    public Object[][] getContents() {
        return contents;
    }
}
