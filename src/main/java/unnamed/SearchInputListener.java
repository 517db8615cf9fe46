/*
 * Handles commands from the search text box. Back returns to the full-screen canvas. OK rejects
 * input containing any of the listed path or query characters with a toast; otherwise it stores
 * the input as the page's query, returns to the canvas and starts a QuerySearchThread when the
 * query is non-empty.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class SearchInputListener implements CommandListener
{
    private final SearchPage owner;

    SearchInputListener(SearchPage owner) {
        this.owner = owner;
    }

    /**
     * Command types other than BACK and OK are ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Back command - return to canvas
        if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);
        }
        // OK command - validate and apply the input
        else if (command.getCommandType() == Command.OK) {
            // Get the input
            String input = owner.textInput.textBox.getString();

            // Check for invalid characters
            if (input.indexOf("/") >= 0 ||
                input.indexOf("/") >= 0 ||
                input.indexOf("\\") >= 0 ||
                input.indexOf("*") >= 0 ||
                input.indexOf("?") >= 0 ||
                input.indexOf(":") >= 0 ||
                input.indexOf("<") >= 0 ||
                input.indexOf(">") >= 0 ||
                input.indexOf("|") >= 0 ||
                input.indexOf("&") >= 0 ||
                input.indexOf("?") >= 0) {

                // Rejected input leaves the previous query unchanged, and no search runs.
                Toast.show("字符格式不正确,不能包括/\\*?:<>|&?", 50);
                Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
                AppState.displayCanvas.setFullScreenMode(true);
                return;
            }

            owner.query = input;
            Display.getDisplay(AppState.displayCanvas.midlet).setCurrent(AppState.displayCanvas);
            AppState.displayCanvas.setFullScreenMode(true);

            // Empty input still replaces the query, but no search starts.
            if (owner.query.length() > 0) {
                new QuerySearchThread(this).start();
            }
        }
    }

    /**
     * Static accessor so the search thread, which is given this listener, can reach the
     * SearchPage.
     */
    static SearchPage getOwner(SearchInputListener listener) {
        return listener.owner;
    }
}
