/*
 * Reads a sectioned text source into headword entries, verb conjugations, conjugation rule tables
 * and phrases, then writes them as paged, deflate-compressed binary files. Section headers in
 * brackets start a section, and blank and '#' lines are skipped. Entries are sorted by key first.
 * The words, search, trans and conj files are then filled in that order, and the offsets they
 * return (wordPos, searchPos) are what the index, bucket and quiz files list, each filtered by
 * tier or language. All layout goes through Out, which pads so that no record crosses a page
 * boundary.
 */
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.PlatformUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the bundled dictionary page files (src/main/assets/es-*) from build-tools/data/dictionary.txt,
 * in the layouts that Database, BundledMasterBucket, BundledSource, PhrasesIndex, PageFile and
 * ConjRules read. Keys come from the app's own PlatformUtil.normalize and are ordered as Query
 * orders them (String.compareTo of the keys). Run from the project folder as README "Bundled data"
 * says; the optional arguments are the source text and the output folder.
 */
public class DataGenerator {
    /**
     * Size in bytes of one uncompressed page. Out.align pads so that a record never crosses a
     * multiple of this, and Out.write deflates each such slice into its own file.
     */
    static final int PAGE_SIZE = 128 * 1024;

    /** One page file being written: little-endian ints and NUL-terminated UTF-8 strings. */
    static class Out {
        /**
         * The whole uncompressed content. Every position returned below is a byte offset into it,
         * counted from zero across all pages.
         */
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /** Moves to the next page when size bytes would not fit in the current one. */
        int align(int size) {
            int pos = bytes.size();
            // Example: at pos 131000 a 100-byte record would end at 131100, past the page end of
            // 131072, so 72 zero bytes are written and the record starts at 131072.
            if (pos % PAGE_SIZE + size > PAGE_SIZE) {
                bytes.write(new byte[PAGE_SIZE - pos % PAGE_SIZE], 0, PAGE_SIZE - pos % PAGE_SIZE);
            }
            // Read after any padding, so it is where the caller's bytes actually begin.
            return bytes.size();
        }

        /**
         * Little-endian: the least significant byte comes first. write(int) keeps only the low
         * eight bits of each shift, so negative values are stored as two's complement.
         */
        void rawInt(int v) {
            bytes.write(v);
            bytes.write(v >> 8);
            bytes.write(v >> 16);
            bytes.write(v >> 24);
        }

        /**
         * Aligns for the whole group, so values written in one call stay together on one page.
         * Returns the offset of the first value.
         */
        int ints(int... values) {
            int pos = align(values.length * 4);
            for (int v : values) rawInt(v);
            return pos;
        }

        /**
         * The count and all values are aligned as one block. The returned offset points at the
         * count.
         */
        int intArray(List<Integer> values) {
            int pos = align(4 + values.size() * 4);
            rawInt(values.size());
            for (int v : values) rawInt(v);
            return pos;
        }

        /**
         * Space is measured in UTF-8 bytes plus the terminating zero, so multi-byte characters are
         * reserved in full. Returns the offset of the first byte.
         */
        int string(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            int pos = align(b.length + 1);
            bytes.write(b, 0, b.length);
            bytes.write(0);
            return pos;
        }

        /** A words record: translation offset, conjugation offset, flags byte, word. */
        int wordRecord(int translation, int conjugation, int flags, String word) {
            byte[] b = word.getBytes(StandardCharsets.UTF_8);
            // 9 is the two ints plus the flags byte, followed by the word bytes and its
            // terminator.
            int pos = align(9 + b.length + 1);
            rawInt(translation);
            rawInt(conjugation);
            // Only the low byte of flags is stored; main passes the language code here.
            bytes.write(flags);
            bytes.write(b, 0, b.length);
            bytes.write(0);
            return pos;
        }

        /**
         * Overwrites four already-written bytes at pos, little-endian, by copying the buffer out,
         * editing the copy and writing it back. This fills slots whose values were not known when
         * the slots were reserved.
         */
        void patch(int pos, int v) {
            byte[] b = bytes.toByteArray();
            for (int i = 0; i < 4; i++) b[pos + i] = (byte) (v >> (8 * i));
            bytes.reset();
            bytes.write(b, 0, b.length);
        }

        void write(Path dir, String name) throws IOException {
            byte[] data = bytes.toByteArray();
            // Rounds up, e.g. 300000 bytes gives (300000 + 131071) / 131072 = 3 pages. An empty
            // buffer still counts as one page.
            int pages = Math.max(1, (data.length + PAGE_SIZE - 1) / PAGE_SIZE);
            Out header = new Out();
            header.rawInt(pages);
            // The file with the bare name holds only the page count as one int. Each page goes to
            // name.000, name.001 and so on, deflated on its own.
            Files.write(dir.resolve(name), header.bytes.toByteArray());
            for (int p = 0; p < pages; p++) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // Closing the DeflaterOutputStream finishes the deflate stream, so zipped is
                // complete before it is read below.
                try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                    z.write(data, p * PAGE_SIZE, Math.min(PAGE_SIZE, data.length - p * PAGE_SIZE));
                }
                Files.write(dir.resolve(String.format("%s.%03d", name, p)), zipped.toByteArray());
            }
        }
    }

    /**
     * One headword from the words section, possibly completed by a verbs line. wordPos and
     * searchPos are set while the words and search files are written, then reused by every index.
     */
    static class Entry {
        Language language;
        String word, key, gender, meanings, examples, conjugation;
        boolean free, quiz, freeConjugation;
        int wordPos, searchPos;
    }

    static Language language(String code) {
        Language language = Language.from(code);
        // Any result of Language.from other than English or Spanish stops the build.
        if (language != Language.ENGLISH && language != Language.SPANISH) {
            throw new IllegalArgumentException("Unknown language: " + code);
        }
        return language;
    }

    /** Fields of a " | " line, trimmed, padded with empty fields up to count. */
    static String[] fields(String line, int count) {
        // A limit of -1 keeps trailing empty fields. copyOf drops extra fields or pads with nulls,
        // and the loop turns those nulls into empty strings. Example: "en | run" with count 6
        // gives en, run and four empty strings.
        String[] f = Arrays.copyOf(line.split("\\|", -1), count);
        for (int i = 0; i < count; i++) f[i] = f[i] == null ? "" : f[i].trim();
        return f;
    }

    /** "a ~ b" lines joined into "a~b~...". */
    static String rules(List<String> lines) {
        List<String> parts = new ArrayList<>();
        // Parts are trimmed, so "a ~ b" and "a~b" give the same text. The -1 limit keeps empty
        // parts.
        for (String line : lines) for (String p : line.split("~", -1)) parts.add(p.trim());
        return String.join("~", parts);
    }

    static String table(Map<String, String> entries) {
        List<String> list = new ArrayList<>();
        // Pairs come out in the map's iteration order; main passes TreeMaps, so they are sorted by
        // key.
        entries.forEach((key, body) -> list.add(key + Database.SEP_2 + body));
        return String.join(Database.SEP_0, list);
    }

    public static void main(String[] args) throws IOException {
        Path source = Paths.get(args.length > 0 ? args[0] : "build-tools/data/dictionary.txt");
        Path dir = Paths.get(args.length > 1 ? args[1] : "src/main/assets");
        Map<String, List<String>> sections = new LinkedHashMap<>();
        List<String> current = null;
        for (String line : Files.readAllLines(source, StandardCharsets.UTF_8)) {
            // Each header starts a new list, and every following kept line goes into it, trimmed.
            // A header name seen twice keeps only the lines of its last occurrence.
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                sections.put(line.substring(1, line.indexOf(']')), current = new ArrayList<>());
            } else {
                current.add(line.trim());
            }
        }

        Map<String, Entry> byId = new LinkedHashMap<>();
        for (String line : sections.get("words")) {
            String[] f = fields(line, 6);
            Entry e = new Entry();
            e.language = language(f[0]);
            e.word = f[1];
            e.key = PlatformUtil.normalize(e.word, e.language);
            e.gender = f[2];
            // Tiers are space-separated words in the fourth field; only "free" and "quiz" are
            // looked for.
            List<String> tiers = Arrays.asList(f[3].split(" "));
            e.free = tiers.contains("free");
            e.quiz = tiers.contains("quiz");
            // " / " in the source separates meanings and examples; SEP_1 separates them in the
            // output. Empty examples stay empty, so the article leaves that part out.
            e.meanings = String.join(Database.SEP_1, f[4].split(" / "));
            e.examples = f[5].isEmpty() ? "" : String.join(Database.SEP_1, f[5].split(" / "));
            // The map key is language code plus the word as written, not the normalized key, so
            // two words that normalize alike are both kept.
            if (e.key.isEmpty() || e.meanings.isEmpty() || byId.put(f[0] + ":" + e.word, e) != null) {
                throw new IllegalArgumentException("Bad or repeated headword: " + line);
            }
        }
        for (String line : sections.get("verbs")) {
            String[] f = fields(line, 7);
            // A verb line must name an existing headword by the same language:word pair. Its
            // columns 3 to 6 become four newline-separated lines, and only an exact "free" marks
            // the conjugation free.
            Entry e = byId.get(f[0] + ":" + f[1]);
            if (e == null) throw new IllegalArgumentException("Verb without headword: " + line);
            e.freeConjugation = f[2].equals("free");
            e.conjugation = f[3] + "\n" + f[4] + "\n" + f[5] + "\n" + f[6];
        }
        List<Entry> entries = new ArrayList<>(byId.values());
        // This order fixes the order of every file written below. List.sort is stable, so entries
        // with equal keys keep their source order.
        entries.sort(Comparator.comparing(e -> e.key));
        // Runs before any file is written, so a bad quiz answer leaves the output folder
        // unchanged.
        checkQuizTranslations(entries);

        // Conjugations: the rules' three table offsets at 0 (see ConjRules), then one text per verb.
        Map<String, String> tenseSets = new TreeMap<>(), common = new TreeMap<>(), suffixes = new TreeMap<>();
        // Section names are split on spaces: "tenses x", "common x" and "suffixes x" fill the
        // three maps under key x. Other sections are ignored here.
        sections.forEach((name, lines) -> {
            String[] kind = name.split(" ");
            if (kind[0].equals("tenses")) tenseSets.put(kind[1], tenseSet(lines));
            if (kind[0].equals("common")) common.put(kind[1], rules(lines));
            if (kind[0].equals("suffixes")) suffixes.put(kind[1], rules(lines));
        });
        Out conj = new Out();
        // Int 3, then three zero slots at offsets 4, 8 and 12, reserved for the table offsets.
        conj.ints(3, 0, 0, 0);
        // The tables follow the slots, so their offsets are only known once they are written.
        int[] tables = {conj.string(table(tenseSets)), conj.string(table(common)), conj.string(table(suffixes))};
        Out trans = new Out();
        // This makes offset 0 a lone zero byte, so no real article can start there.
        trans.string(""); // offset 0 means "no translation"
        Out words = new Out(), search = new Out();
        for (Entry e : entries) {
            // Gender, SEP_0, the meanings, and, when there are examples, a doubled SEP_0 before
            // them.
            String article = e.gender + Database.SEP_0 + e.meanings
                + (e.examples.isEmpty() ? "" : Database.SEP_0 + Database.SEP_0 + e.examples);
            // Entries without a verbs line store offset 0. Offset 0 of conj holds the int 3, never
            // a verb text, so 0 can stand for none.
            int conjPos = e.conjugation == null ? 0 : conj.string(e.conjugation);
            // trans.string runs before wordRecord, so each words record points at an article that
            // already exists.
            e.wordPos = words.wordRecord(trans.string(article), conjPos, e.language.getCode(), e.word);
            e.searchPos = search.string(e.key);
        }
        // Fills slots 4, 8 and 12 with the offsets returned by the table writes.
        for (int i = 0; i < 3; i++) conj.patch(4 + 4 * i, tables[i]);

        // Each index keeps the key order of entries and lists only the entries its filter accepts.
        write(dir, "index", index(entries, e -> true));
        write(dir, "indexfree", index(entries, e -> e.free));
        write(dir, "buckets", buckets(entries, e -> true));
        write(dir, "bucketsfree", buckets(entries, e -> e.free));
        write(dir, "conjindex", index(entries, e -> e.conjugation != null));
        write(dir, "conjindexfree", index(entries, e -> e.freeConjugation));
        write(dir, "quizen", quiz(entries, e -> e.quiz && e.language == Language.ENGLISH));
        write(dir, "quizenfree", quiz(entries, e -> e.quiz && e.free && e.language == Language.ENGLISH));
        // The xx files take every non-English quiz entry; language() allows only Spanish besides
        // English.
        write(dir, "quizxx", quiz(entries, e -> e.quiz && e.language != Language.ENGLISH));
        write(dir, "quizxxfree", quiz(entries, e -> e.quiz && e.free && e.language != Language.ENGLISH));
        write(dir, "words", words);
        write(dir, "search", search);
        write(dir, "trans", trans);
        write(dir, "conj", conj);
        phrases(dir, sections.get("phrases"));
    }

    static void write(Path dir, String name, Out out) throws IOException {
        out.write(dir, "es-" + name);
    }

    /** Groups separated by SEP_1: a name line, then "tense" SEP_3 "pronoun~pronoun..." lines. */
    static String tenseSet(List<String> lines) {
        List<String> groups = new ArrayList<>();
        StringBuilder group = null;
        for (String line : lines) {
            // A line without ':' names a new group. A line with one adds a tense and its pronoun
            // list to the current group. Example: "present" then "yo: a ~ b" gives "present" SEP_2
            // "yo" SEP_3 "a~b".
            int colon = line.indexOf(':');
            if (colon < 0) {
                if (group != null) groups.add(group.toString());
                group = new StringBuilder(line);
            } else {
                group.append(Database.SEP_2).append(line.substring(0, colon).trim())
                    .append(Database.SEP_3).append(rules(List.of(line.substring(colon + 1))));
            }
        }
        // The last group has no following name line to close it, so it is added here.
        groups.add(group.toString());
        return String.join(Database.SEP_1, groups);
    }

    /** Word count, a reserved int, then wordPos and searchWordPos per word (BundledMasterBucket). */
    static Out index(List<Entry> entries, Predicate<Entry> filter) {
        Out out = new Out();
        List<Integer> values = new ArrayList<>();
        for (Entry e : entries) {
            if (filter.test(e)) {
                values.add(e.wordPos);
                values.add(e.searchPos);
            }
        }
        // Each entry added two values, so half the list size is the word count. The second int is
        // written as 0.
        out.ints(values.size() / 2, 0);
        // Every write in this file is four bytes from offset 0, and PAGE_SIZE is a multiple of
        // four, so aligning one int at a time never pads and the pairs stay contiguous.
        for (int v : values) out.ints(v);
        return out;
    }

    /** Word count, then wordPos per word: an index without search words. */
    static Out quiz(List<Entry> entries, Predicate<Entry> filter) {
        Out out = new Out();
        List<Integer> values = new ArrayList<>();
        for (Entry e : entries) if (filter.test(e)) values.add(e.wordPos);
        out.intArray(values);
        return out;
    }

    /** Version 1, bucket count, then per bucket of BucketScheme.ofDepth(2) its first index and size. */
    static Out buckets(List<Entry> entries, Predicate<Entry> filter) {
        List<String> boundaries = new ArrayList<>();
        // Every one- and two-letter lower-case string in sorted order (a, aa … az, b, ba …): 26 ×
        // 27 = 702 boundaries, ready for binarySearch.
        for (char a = 'a'; a <= 'z'; a++) {
            boundaries.add("" + a);
            for (char b = 'a'; b <= 'z'; b++) boundaries.add("" + a + b);
        }
        // One more slot than boundaries: slot 0 counts keys below "a", and slot i + 1 counts keys
        // from boundary i up to the next one.
        int[] sizes = new int[boundaries.size() + 1];
        for (Entry e : entries) {
            if (filter.test(e)) {
                // As BucketScheme.findBucket: a key equal to a boundary opens the next bucket.
                int i = Collections.binarySearch(boundaries, e.key);
                // Example: "ab" is found at 2 and goes to slot 3. "abc" is not found, with
                // insertion point 3 (-i - 1), so it also goes to slot 3. A key past "zz" gets 702,
                // the last slot.
                sizes[i >= 0 ? i + 1 : Math.min(-i - 1, boundaries.size())]++;
            }
        }
        Out out = new Out();
        // Version 1, then the bucket count, 703.
        out.ints(1, sizes.length);
        // A running total: since entries are in key order, each bucket's first value is the index
        // of its first filtered entry.
        int first = 0;
        for (int size : sizes) {
            out.ints(first, size);
            first += size;
        }
        return out;
    }

    /** Every quiz answer (a one-word lower-case translation) must be a headword of the same tier. */
    static void checkQuizTranslations(List<Entry> entries) {
        for (Entry e : entries) {
            if (!e.quiz) continue;
            for (String meaning : e.meanings.split(Database.SEP_1)) {
                // Text after the first ':' is the translation list; without a ':' the whole
                // meaning is used.
                String translations = meaning.contains(":") ? meaning.substring(meaning.indexOf(':') + 1) : meaning;
                for (String t : translations.split(";")) {
                    t = t.trim();
                    // Translations are ';'-separated. Those that contain a space or an upper-case
                    // letter are not checked.
                    if (t.contains(" ") || !t.equals(t.toLowerCase())) continue;
                    boolean found = false;
                    for (Entry o : entries) {
                        // A match needs the other language and an exact word. A free quiz entry
                        // needs a free match, while a non-free one accepts any tier.
                        found |= o.language != e.language && o.word.equals(t) && (o.free || !e.free);
                    }
                    if (!found) throw new IllegalArgumentException("Quiz answer without headword: " + e.word + " -> " + t);
                }
            }
        }
    }

    /**
     * phindex: category count, 12 reserved bytes, then per category the offsets of its English and
     * Spanish names in phcat, of its phrase list in phdata and a reserved int. A phrase list is a
     * count and the phdata offsets of its "English~~Spanish" phrases. The search files hold the
     * normalized words of all phrases, sorted: phseaindex the count and a phseawords offset per
     * word; phseawords a phseadata offset and the word; phseadata a count and the ids
     * (category << 16 | phrase index) of the phrases holding the word.
     */
    static void phrases(Path dir, List<String> lines) throws IOException {
        Out index = new Out(), cat = new Out(), data = new Out();
        List<int[]> records = new ArrayList<>();
        List<Integer> phrases = null;
        TreeMap<String, TreeSet<Integer>> searchWords = new TreeMap<>();
        List<List<Integer>> lists = new ArrayList<>();
        for (String line : lines) {
            // An '=' line opens a category, with English and Spanish names stored in phcat; the
            // lines after it are that category's phrases.
            if (line.startsWith("=")) {
                String[] f = fields(line.substring(1), 2);
                records.add(new int[] {cat.string(f[0]), cat.string(f[1])});
                lists.add(phrases = new ArrayList<>());
                continue;
            }
            String[] f = fields(line, 2);
            // The category index goes in the high 16 bits and the phrase's position in its list in
            // the low bits. Example: the third phrase of category 1 is 1 << 16 | 2 = 65538.
            int id = (records.size() - 1) << 16 | phrases.size();
            phrases.add(data.string(f[0] + Database.SEP_3 + f[1]));
            // Tokens come from both sides, split on whitespace, ASCII punctuation and the inverted
            // marks. normalize is given no language.
            for (String token : (f[0] + " " + f[1]).split("[\\s\\p{Punct}¿¡]+")) {
                String key = PlatformUtil.normalize(token, null);
                // The TreeSet drops repeats when a word occurs twice in one phrase and keeps the
                // ids ascending.
                if (!key.isEmpty()) searchWords.computeIfAbsent(key, k -> new TreeSet<>()).add(id);
            }
        }
        index.ints(records.size(), 0, 0, 0);
        for (int i = 0; i < records.size(); i++) {
            // Lists go into phdata after every phrase string, so the offsets they hold are final.
            int dataOff = data.intArray(lists.get(i));
            index.ints(records.get(i)[0], records.get(i)[1], dataOff, 0);
        }
        Out seaIndex = new Out(), seaWords = new Out(), seaData = new Out();
        List<Integer> wordOffsets = new ArrayList<>();
        // TreeMap iteration gives the words sorted, so wordOffsets follows key order.
        searchWords.forEach((key, ids) -> {
            int dataOff = seaData.intArray(new ArrayList<>(ids));
            // Aligns for the offset int, the word bytes and the terminator together, so string()
            // below adds no padding and pos is the record's start.
            int pos = seaWords.align(4 + key.getBytes(StandardCharsets.UTF_8).length + 1);
            seaWords.rawInt(dataOff);
            seaWords.string(key);
            wordOffsets.add(pos);
        });
        seaIndex.intArray(wordOffsets);
        write(dir, "phindex", index);
        write(dir, "phcat", cat);
        write(dir, "phdata", data);
        write(dir, "phseaindex", seaIndex);
        write(dir, "phseawords", seaWords);
        write(dir, "phseadata", seaData);
    }
}
