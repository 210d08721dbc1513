/*
 * Scores one storage url against a DriveSpec and picks a directory to use there. The constructor
 * computes its flags once: whether the url is the file root of source.dir, an existing copy of
 * that dir rebased under the url, whether the url ends with a preferred folder name, the existing
 * default path StorageRoots reports, and whether it looks like external storage. compareTo ranks
 * candidates by their assigned rank and then by those flags in that order, and compareTime orders
 * them by the value loadTimestamp stored. resolve walks the same flags to choose a concrete
 * directory.
 */
package unnamed;

final class FileCandidate
    {
        /**
         * Filled only by loadTimestamp; until then it is 0, so unloaded candidates compare as
         * equal in compareTime.
         */
        private long lastModified;
        /**
         * Assigned from outside through setRank; the lower rank sorts first in compareTo.
         */
        private int rank;
        private final DriveSpec source;
        private final String url;
        private final boolean exact;
        /**
         * The dir rebased onto this url, kept only when it differs from the url and getDirStatus
         * reports 1 for it; otherwise null.
         */
        private final String resolved;
        private final boolean preferred;
        private final String mapped;
        private final boolean external;

        public FileCandidate(DriveSpec source, String url)
        {
            this.source = source;
            this.url = url;

            String base = source.dir;
            // getFileRootPrefix throws IllegalArgumentException when a non-null dir is not a file
            // url with two slashes after the scheme, so the constructor fails for such a
            // DriveSpec.
            boolean wantsRootExact = (base != null) && url.equalsIgnoreCase(Url.getFileRootPrefix(base));
            this.exact = wantsRootExact;

            String rebased;
            String resolved;
            // The assignment inside the condition runs only when base is non-null, and a rebased
            // path equal to the url, ignoring case, is not kept.
            if ((base != null) &&
                    !(rebased = StorageRoots.rebasePath(base, url)).equalsIgnoreCase(url) &&
                    StorageRoots.getDirStatus(rebased) == 1)
            {
                resolved = rebased;
            }
            else
            {
                resolved = null;
            }
            this.resolved = resolved;

            boolean preferred = StorageRoots.endsWithAny(url, source.folderNames);
            this.preferred = preferred;

            this.mapped = StorageRoots.findExistingRoot(url, source.defaultPaths);

            // The /SD test is case-sensitive and matches anywhere in the url, not only at its end.
            boolean external = (url.indexOf("/SD") >= 0) ||
                    StorageRoots.endsWithAny(url, StorageRoots.memoryCardRoots);
            this.external = external;
        }

        /**
         * Sorts the larger stored value first: 200 against 100 gives -1, so the candidate holding
         * 200 precedes.
         */
        public int compareTime(FileCandidate other)
        {
            long a = this.lastModified;
            long b = other.lastModified;
            int result;

            if (a < b)
            {
                result = 1;
            }
            else if (a > b)
            {
                result = -1;
            }
            else
            {
                result = 0;
            }

            return result;
        }

        /**
         * Returns the first option that qualifies, in fixed order: mapped when it lies under base
         * for an exact candidate, base itself, resolved, the raw url when preferred, mapped, a
         * rebased path, and finally url plus the first default path; null when none applies. With
         * requireExisting false the last two are never returned and base is only checked with
         * getDirStatus.
         */
        public String resolve(boolean requireExisting)
        {
            String base = source.dir;
            String result;

            // exact being true already implies base is non-null here; startsWithIgnoreCase also
            // needs mapped to be strictly longer than base.
            if (exact && mapped != null && (resolved != null || url.equals(base)) &&
                    Url.startsWithIgnoreCase(mapped, base))
            {
                result = mapped;
            }
            else
            {
                boolean baseExists;
                // Only an exact candidate may return base itself.
                if (!exact)
                {
                    baseExists = false;
                }
                else if (requireExisting)
                {
                    baseExists = StorageRoots.ensureDirectory(base, false);
                }
                else
                {
                    baseExists = (StorageRoots.getDirStatus(base) == 1);
                }

                if (baseExists)
                {
                    result = base;
                }
                else if (resolved != null)
                {
                    result = resolved;
                }
                else if (preferred)
                {
                    result = url;
                }
                else if (mapped != null)
                {
                    result = mapped;
                }
                else
                {
                    String rebased;
                    boolean rebasedOk;
                    if (requireExisting && base != null &&
                            !(rebased = StorageRoots.rebasePath(base, url)).equalsIgnoreCase(url))
                    {
                        rebasedOk = StorageRoots.ensureDirectory(rebased, false);
                    }
                    else
                    {
                        rebased = null;
                        rebasedOk = false;
                    }

                    if (rebasedOk)
                    {
                        result = rebased;
                    }
                    else
                    {
                        // defaultPaths needs at least one entry, or this line throws
                        // ArrayIndexOutOfBoundsException.
                        String fallback = url + source.defaultPaths[0];
                        result = requireExisting && StorageRoots.ensureDirectory(fallback, false)
                                ? fallback
                                : null;
                    }
                }
            }

            return result;
        }

        /**
         * Stores what StorageRoots.getFreeSpace reports for the url; compareTime sorts on this
         * value.
         */
        public void loadTimestamp()
        {
            lastModified = StorageRoots.getFreeSpace(url);
        }

        public void setRank(int rank)
        {
            this.rank = rank;
        }

        public int getRank()
        {
            return rank;
        }

        /**
         * Lower rank wins; on a tie, exact, then non-null resolved, then preferred, then non-null
         * mapped each decide in turn, the candidate having the feature sorting first. external and
         * lastModified play no part, so 0 here says nothing about timestamps.
         */
        public int compareTo(FileCandidate other)
        {
            int result;

            if (this.rank < other.rank)
            {
                result = -1;
            }
            else if (this.rank > other.rank)
            {
                result = 1;
            }
            else if (this.exact && !other.exact)
            {
                result = -1;
            }
            else if (!this.exact && other.exact)
            {
                result = 1;
            }
            else if (this.resolved != null && other.resolved == null)
            {
                result = -1;
            }
            else if (this.resolved == null && other.resolved != null)
            {
                result = 1;
            }
            else if (this.preferred && !other.preferred)
            {
                result = -1;
            }
            else if (!this.preferred && other.preferred)
            {
                result = 1;
            }
            else if (this.mapped != null && other.mapped == null)
            {
                result = -1;
            }
            else if (this.mapped == null && other.mapped != null)
            {
                result = 1;
            }
            else
            {
                result = 0;
            }

            return result;
        }

        public long getTimestamp()
        {
            return lastModified;
        }

        public boolean isExternal()
        {
            return external;
        }
    }
