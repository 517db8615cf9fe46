/*
 * Lays out text as wrapped lines once at construction and paints them as a fixed-height column;
 * the no-argument form has no lines, so it paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Element that renders word-wrapped text at fixed width
public final class WrappedText extends Element {
    private String[] lines;

    public WrappedText() {
        this.lines = null;
        this.type = 1;
        this.selectable = false;
    }

    public WrappedText(String text) {
        this.lines = null;
        this.type = 1;
        this.lines = TextRenderer.wrapText(text, 230);  // max width 230px word-wrap

        // Width is the widest line, height is 20 per line
        for (int index = 0; index < this.lines.length; ++index) {
            if (TextRenderer.measureWidth(this.lines[index]) > this.width) {
                this.width = TextRenderer.measureWidth(this.lines[index]);
            }
        }

        // Example: three wrapped lines give height 60, drawn at y, y+20 and y+40 with a 5 px left
        // inset.
        this.height = this.lines.length * 20;
        this.selectable = false;
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (this.lines != null) {
            for (int index = 0; index < this.lines.length; ++index) {
                TextRenderer.drawText(this.lines[index], x + 5, y + index * 20, 20, graphics);
            }

        }
    }
}
