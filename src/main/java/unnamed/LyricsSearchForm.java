/*
 * Form with two free-text fields of up to 300 chars, each after a fixed label, plus an OK and a
 * BACK command whose labels come from StringTable.labels. The caller's CommandListener receives
 * both commands and reads the public fields, and the null passed to super leaves the form without
 * a title.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class LyricsSearchForm extends Form {

   public TextField songNameField;
   public TextField singerField;
   private Command saveCommand;
   private Command backCommand;


   public LyricsSearchForm(CommandListener listener) {
      super(null);
      this.songNameField = new TextField(null, null, 300, TextField.ANY);
      this.singerField = new TextField(null, null, 300, TextField.ANY);
      this.append("\u6b4c\u66f2\u540d:");
      this.append(this.songNameField);
      this.append("\u6b4c\u624b:");
      this.append(this.singerField);
      this.saveCommand = new Command(StringTable.labels[41], Command.OK, 0);
      this.backCommand = new Command(StringTable.labels[21], Command.BACK, 1);
      this.addCommand(this.saveCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(listener);
   }
}
