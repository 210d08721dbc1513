/*
 * Orders FileCandidate objects either largest timestamp first via compareTime or by the
 * rank-and-flag order of compareTo; once disableByTime runs, only the latter applies.
 */
package unnamed;

final class CandidateComparator implements ObjectComparator
    {
        private boolean byTime;

        public CandidateComparator(boolean byTime)
        {
            this.byTime = byTime;
        }

        @Override
        public int compare(Object left, Object right)
        {
            FileCandidate lhs = (FileCandidate) left;
            FileCandidate rhs = (FileCandidate) right;

            return byTime ? lhs.compareTime(rhs) : lhs.compareTo(rhs);
        }

        public void disableByTime()
        {
            byTime = false;
        }
    }
