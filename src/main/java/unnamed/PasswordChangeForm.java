/*
 * Builds a form with three masked text fields of up to 16 characters each and two commands. Every
 * command event goes to the listener passed in. The caller reads the public fields to get the
 * entered text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// "修改密码": old password, new password and its confirmation.
final class PasswordChangeForm extends Form {
   public TextField oldField = new TextField("旧密码", "", 16, TextField.PASSWORD);
   public TextField newField = new TextField("新密码", "", 16, TextField.PASSWORD);
   public TextField confirmField = new TextField("确认密码", "", 16, TextField.PASSWORD);
   private Command okCommand;
   private Command cancelCommand;

   public PasswordChangeForm(CommandListener listener) {
      // Passing null gives the form no title.
      super(null);
      this.append(this.oldField);
      this.append(this.newField);
      this.append(this.confirmField);
      // Labels come from StringTable.labels; priorities 0 and 1 rank the OK command ahead of the
      // back command.
      this.okCommand = new Command(StringTable.labels[41], Command.OK, 0);
      this.cancelCommand = new Command(StringTable.labels[21], Command.BACK, 1);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(listener);
   }
}
