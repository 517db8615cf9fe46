/*
 * Form subclass whose actual input is a separate 300-character, any-text TextBox carrying OK and
 * Back commands labelled from StringTable, with both commands delivered to the given listener. The
 * Form itself gets no title and no items.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputForm extends Form
{
  public TextBox textBox;
  private Command okCommand = new Command(StringTable.labels[41], Command.OK, 0);
  private Command cancelCommand = new Command(StringTable.labels[21], Command.BACK, 1);

  public TextInputForm(CommandListener commandListener)
  {
    super(null);
    textBox = new TextBox("", "", 300, TextField.ANY);
    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);
    textBox.setCommandListener(commandListener);
  }
}
