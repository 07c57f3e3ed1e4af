/*
 * Finds bracketed tag groups such as "(a, b)" or "[x]" inside free text, reports the first syntax
 * error, and rewrites each group into a canonical square-bracket form. TagExtractor walks the text
 * one code point at a time, keeping a stack of expected closers along with the start of the
 * current tag and of the current outermost group. Each finished group becomes a Sequence of its
 * tags, and a group separated from the previous one only by whitespace is merged into it. extract
 * returns a TagState holding the first error, the de-duplicated tags and the rewritten text, or
 * the original text when any error occurred.
 */
package com.talravio.dictionary.model.tags;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUtil
{
  public static TagState parseTags(String text) {
    final TagExtractor extractor = new TagExtractor(text);
    return extractor.extract();
  }

  /**
   * Appends at most one message, the first error, to the caller's list and returns either the
   * canonical text or, when the input is malformed, the input unchanged.
   */
  public static String normalizeAndValidateTags(String text, List<String> errors) {
    final TagState tagState = TagUtil.parseTags(text);
    if (!tagState.isWellFormed()) {
      errors.add(tagState.getError());
    }
    return tagState.getNormalizedText();
  }

  /**
   * Keeps the first occurrence and the original order, so ["a","b","a"] gives ["a","b"].
   */
  public static List<String> dedup(List<String> tags) {
    final List<String> distinctTags = new ArrayList<>();
    final Set<String> seenSoFar = new HashSet<>();
    for (String tag : tags) {
      if (seenSoFar.add(tag))
        distinctTags.add(tag);
    }
    return distinctTags;
  }

  private static int minIndex(int a, int b) {
    // Negative means not found, so (-1, 4) gives 4 and (-1, -1) gives -1.
    if (a >= 0 && b >= 0) return Math.min(a, b);
    if (a >= 0) return a; else return b;
  }

  static public class TagExtractor
  {
    private final String text;
    /**
     * -1 means no group is open; tagStart uses the same convention for tags.
     */
    private int sequenceStart = -1;
    private List<String> sequenceTags;
    private int tagStart = -1;
    private int depth = 0;
    /**
     * Closers expected for the open levels, with depth as the count of open levels and the top at
     * depth-1.
     */
    private char[] stack = new char[256];
    private List<String> errors = new ArrayList<>();
    private List<Sequence> sequences = new ArrayList<>();

    public TagExtractor(String text) {
      this.text = text;
    }

    private void consume(int index, int codePoint) {
      switch (codePoint) {
        // Outside a group no tag is ever started, so commas and other plain text there change
        // nothing.
        case(',') : flushTagIfAny(index); break;
        // A semicolon closes the open group early; its tags so far are still stored as a sequence
        // ending at the semicolon.
        case(';') : cancelSequence(index); break;
        case('(') : startLevel(index, ')'); break;
        case('[') : startLevel(index, ']'); break;
        case(']') :
        case(')') :
        {
          flushTagIfAny(index);
          if (depth == 0) {
            error(index,
                  String.format("Extra '%1$s'", "" + (char) codePoint));
          }
          else {
            final char mustMatch = stack[--depth];
            if (mustMatch != (char) codePoint) {
              // The group is stored up to and including the bad closer; the cancelSequence call
              // inside error then does nothing because no group is open any more.
              cancelSequence(index+1);
              error(index,
                    String.format("Mismatched '%1$s', expected '%2$s'", "" + (char) codePoint, "" + mustMatch));
            }
            else if (depth == 0) {
              // Only the outermost closer ends a group, so in "(a [b] c)" the inner brackets add
              // no sequence and the tags a, b and c all land in one span from 0 to 9.
              endSequence(index+1, true);
            }
          }
          break;
        }
        default :
        {
          if (depth > 0) {
            // Whitespace also starts a tag, which is why flushTagIfAny trims; "( ,a)" therefore
            // yields an empty tag before "a".
            startTag(index);
          }
        }
      }
    }

    private void error(int index, String description) {
      errors.add(description);
      cancelSequence(index);
    }

    private void startSequence(int index) {
      // Nested openers keep the outer group's start.
      if (insideSequence()) return;
      sequenceStart = index;
      sequenceTags = new ArrayList<>();
    }

    private void startTag(int index) {
      if (tagStart < 0)
        tagStart = index;
    }

    private void flushTagIfAny(int index) {
      if (tagStart < 0) return;
      found(text.substring(tagStart, index).trim());
      tagStart = -1;
    }

    private void found(String tag) {
      sequenceTags.add(tag);
    }

    private void startLevel(int index, char closing_tok) {
      flushTagIfAny(index);
      startSequence(index);
      stack[depth++] = closing_tok;
    }

    private void cancelSequence(int index) {
      if (!insideSequence()) return;
      flushTagIfAny(index);
      depth = 0;
      endSequence(index, false);
    }

    private boolean insideSequence() {
      return sequenceStart >= 0;
    }

    private void endSequence(int index, boolean successful) {
      // The successful flag does not change what is stored.
      if (sequenceStart < 0) return;

      final Sequence sequence = new Sequence(sequenceStart, index, sequenceTags);
      Sequence merged = null;
      if (!sequences.isEmpty()) {
         // For "(a) [b]", the spans 0..3 and 4..7 are separated by one space and merge into 0..7
         // with tags [a, b].
         merged = sequences.get(sequences.size()-1).merge(sequence, text);
         if (merged != null)
           sequences.set(sequences.size()-1, merged);
      }
      if (merged == null)
        sequences.add(sequence);
      sequenceStart = -1;
      sequenceTags = null;
    }

    public TagState extract() {
      final int n = text.length();
      for (int i = 0; i < n; i = text.offsetByCodePoints(i, 1))
        consume(i, text.codePointAt(i));
      // Flushes a tag still open at the end of the text, before the check for an unclosed group.
      flushTagIfAny(n);
      if (insideSequence()) {
        // While a group is open, depth is at least 1, so this names the innermost missing closer.
        error(n,
              String.format("Missing closing '%1$s'", "" + stack[depth-1]));
      }

      final boolean isWellFormed = errors.isEmpty();
      // Rewriting happens only when there are no errors, and only the first error is reported.
      final String replaced = !isWellFormed ? text : rewrite();

      final List<String> allTags = new ArrayList<>();
      for (Sequence sequence : sequences)
        allTags.addAll(sequence.getTags());
      final String error = !isWellFormed ? errors.get(0) : null;
      final List<String> dedupTags = TagUtil.dedup(allTags);
      return new TagState(error,
                          dedupTags,
                          replaced);
    }

    private String rewrite() {
      final StringBuilder normalizedTagSequence = new StringBuilder(text);
      final List<Sequence> seqs = new ArrayList<>(sequences);
      // Replacing from the last span backward keeps earlier offsets valid even though replacement
      // lengths differ.
      Collections.reverse(seqs);
      for (Sequence sequence : seqs) {
        normalizedTagSequence.replace(sequence.getStart(),
                                      sequence.getEnd(),
                                      sequence.getCanonicalText());
      }
      return normalizedTagSequence.toString();
    }

  }

  /**
   * A half-open span [start, end) of the source text together with the tags found in it.
   */
  public static class Sequence
  {
    private final int start;
    private final int end;
    private final List<String> tags;

    public Sequence(int start, int end, List<String> tags) {
      this.start = start;
      this.end = end;
      this.tags = tags;
    }

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }

    public List<String> getTags() {
      return tags;
    }

    public String getCanonicalText() {
      final List<String> dedup = TagUtil.dedup(this.tags);
      // An empty group such as "()" becomes "", so rewrite erases it from the text.
      if (dedup.isEmpty()) return "";

      final String delim =
          containsSingleLetterTagsOnly(dedup) ? "," : ", ";
      return "[" + StringUtils.join(dedup, delim) + "]";
    }

    private static boolean containsSingleLetterTagsOnly(List<String> dedup) {
      for (String tag : dedup)
        if (tag.length() > 1) return false;
      return true;
    }

    // Merges with the following sequence when only whitespace separates them.
    public Sequence merge(Sequence next, String text) {
      // A following sequence that starts before this one ends is never merged, while one starting
      // exactly at end merges without scanning.
      if (next.start < this.end) return null;
      else if (next.start > this.end) {
        for (int i = this.end; i < next.start; i = text.offsetByCodePoints(i, 1)) {
          if (!Character.isWhitespace(text.codePointAt(i)))
            return null;
        }
      }
      final List<String> combinedTags = new ArrayList<>(this.tags);
      combinedTags.addAll(next.getTags());
      return new Sequence(this.start, next.getEnd(), combinedTags);
    }
  }
}
