package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ProfileForm extends Form {
   public TextField nickname = new TextField("昵称", "", 10, 0);
   public ChoiceGroup gender = new ChoiceGroup("性别", 4, new String[]{"男", "女"}, null);
   public DateField birthday = new DateField("生日", 1);
   public TextField signature = new TextField("签名", "", 80, 0);
   private Command okCommand;
   private Command cancelCommand;

   public ProfileForm(CommandListener listener) {
      super((String)null);
      this.append(this.nickname);
      this.append(this.gender);
      this.append(this.birthday);
      this.append(this.signature);
      this.okCommand = new Command(StringTable.labels[41], 4, 0);
      this.cancelCommand = new Command(StringTable.labels[21], 2, 1);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      this.setCommandListener(listener);
   }
}
