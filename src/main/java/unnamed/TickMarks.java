/*
 * Holds tick size, count and two pairs of colors for one Slider and paints the ticks along its
 * track. The number of ticks painted comes from the owner's range divided by its keyStep rather
 * than from tickCount. Ticks are spread so the first starts at the track start and the last ends
 * at the track end. From the tick at the owner's current value onward, every tick uses the
 * highlight color.
 */
package unnamed;

public final class TickMarks {
    final Slider owner;
    short tickCount;
    short tickWidth;
    short tickHeight;
    /**
     * Slot 0 is used for the normal state and slot 1 for state 256, written directly by Slider.
     */
    int[] tickColors;
    int[] highlightColors;

    protected TickMarks(Slider owner) {
        this.owner = owner;
        this.tickColors = new int[2];
        this.highlightColors = new int[2];
    }

    void drawHorizontal(Canvas2 graphics, Rect2 bounds, Rect2 clip, int colorIndex) {
        int count = (int)((this.owner.maxValue - this.owner.minValue) / this.owner.keyStep);
        int freeSpace = this.owner.trackRect.width - this.tickWidth * count;
        // Range 0 to 1 with key step 0.25 gives 4 ticks; a 100-wide track with 4-wide ticks leaves
        // 84, so spacing is 84 / 3 = 28 + 4 = 32 and ticks start at 0, 32, 64 and 96.
        int spacing = count > 1?freeSpace / (count - 1):0;
        spacing += this.tickWidth;
        int highlightIndex = (int)((this.owner.value - this.owner.minValue) / this.owner.keyStep);
        int y = bounds.top + ((this.owner.trackRect.height - this.tickHeight) / 2);
        int x = bounds.left;
        graphics.setColor(this.tickColors[colorIndex]);

        for(int i = 0; i < count; ++i) {
            if(i == highlightIndex) {
                // The color is never reset, so this and every later tick are drawn highlighted: a
                // value of 0.5 with step 0.25 highlights ticks 2 and 3.
                graphics.setColor(this.highlightColors[colorIndex]);
            }

            graphics.fillRect(x, y, this.tickWidth, this.tickHeight);
            x += spacing;
        }

    }

    void drawVertical(Canvas2 graphics, Rect2 bounds, Rect2 clip, int colorIndex) {
        int count = (int)((this.owner.maxValue - this.owner.minValue) / this.owner.keyStep);
        int freeSpace = this.owner.trackRect.height - this.tickHeight * count;
        // Same spacing rule as drawHorizontal, applied to heights.
        int spacing = count > 1?freeSpace / (count - 1):0;
        spacing += this.tickHeight;
        int highlightIndex = (int)((this.owner.value - this.owner.minValue) / this.owner.keyStep);
        int x = bounds.left + ((this.owner.trackRect.width - this.tickWidth) / 2);
        int y = bounds.top;
        graphics.setColor(this.tickColors[colorIndex]);

        for(int i = 0; i < count; ++i) {
            if(i == highlightIndex) {
                graphics.setColor(this.highlightColors[colorIndex]);
            }

            graphics.fillRect(x, y, this.tickWidth, this.tickHeight);
            y += spacing;
        }

    }
}
