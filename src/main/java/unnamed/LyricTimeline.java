/*
 * Maps a playback time onto parallel arrays of lyric lines and start times. findSegment gives the
 * index of the segment holding the time, and progressPermille says how far through that segment
 * the time is, in thousandths.
 */
package unnamed;

public final class LyricTimeline {
   public String[] lines = null;
   public long[] times = null;

   /**
    * Returns the index i where times[i] < time <= times[i+1]. A time past the last entry gives the
    * last index, and a time at or before the first entry gives 0. For example, with times
    * {0,500,900} a time of 600 gives 1.
    */
   public final int findSegment(long time) {
      if (this.times == null) {
         return 0;
      } else {
         long lastTime = this.times[this.times.length - 1];
         int segment = 0;
         if (time > lastTime) {
            segment = this.times.length - 1;
         } else {
            for(int index = 1; index < this.times.length; ++index) {
               if (time > this.times[index - 1] && time <= this.times[index]) {
                  segment = index - 1;
                  break;
               }
            }
         }

         return segment;
      }
   }

   /**
    * For segment 1 of {0,500,900} at time 600 this gives (600-500)*1000/400 = 250. On the last
    * segment it returns 1000 once the time is past the final entry, and -1 otherwise. Equal
    * neighbouring times return 1000 instead of dividing by zero.
    */
   public final int progressPermille(long time, int segment) {
      if (this.times == null) {
         return 0;
      } else if (segment >= this.times.length - 1) {
         return time > this.times[this.times.length - 1] ? 1000 : -1;
      } else {
         int progress;
         if (this.times[segment + 1] == this.times[segment]) {
            progress = 1000;
         } else {
            progress = (int)((time - this.times[segment]) * 1000L / (this.times[segment + 1] - this.times[segment]));
         }

         return progress;
      }
   }
}
