/*
 * A form with three free-text fields, songField, artistField and albumField, each taking up to 300
 * characters and preceded by a text label. It has OK and back commands whose labels come from
 * StringTable.labels 41 and 21. The form has no title. Command events go to the listener passed
 * in, which reads the public fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SongPropertiesForm extends Form {

    public SongPropertiesForm(CommandListener listener)
    {
        super(null);
        songField = new TextField(null, null, 300, TextField.ANY);
        artistField = new TextField(null, null, 300, TextField.ANY);
        albumField = new TextField(null, null, 300, TextField.ANY);
        okCommand = new Command(StringTable.labels[41], Command.OK, 0);
        cancelCommand = new Command(StringTable.labels[21], Command.BACK, 1);
        append("\u6B4C\u66F2\u540D:");
        append(songField);
        append("\u6B4C\u624B:");
        append(artistField);
        append("\u4E13\u8F91:");
        append(albumField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(listener);
    }

    public TextField songField;
    public TextField artistField;
    public TextField albumField;
    private Command okCommand;
    private Command cancelCommand;
}
