/*
 * Builds an edit form with four items: a nickname field of at most 10 characters, a two-option
 * gender popup, a date-only birthday field and a signature field of at most 80 characters. OK and
 * back commands take their labels from StringTable.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ProfileForm extends Form {
   public TextField nickname = new TextField("昵称", "", 10, TextField.ANY);
   public ChoiceGroup gender = new ChoiceGroup("性别", Choice.POPUP, new String[]{"男", "女"}, null);
   public DateField birthday = new DateField("生日", DateField.DATE);
   public TextField signature = new TextField("签名", "", 80, TextField.ANY);
   private Command okCommand;
   private Command cancelCommand;

   public ProfileForm(CommandListener listener) {
      super(null);
      this.append(this.nickname);
      this.append(this.gender);
      this.append(this.birthday);
      this.append(this.signature);
      this.okCommand = new Command(StringTable.labels[41], Command.OK, 0);
      this.cancelCommand = new Command(StringTable.labels[21], Command.BACK, 1);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      // Both commands go to the caller's listener, which reads the public fields itself. The form
      // does no checking or saving of its own.
      this.setCommandListener(listener);
   }
}
