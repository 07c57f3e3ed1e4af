/*
 * Adapts the user dictionary to the bucket scheme so it can join the bundled data in the
 * translation index. loadBuckets sorts each user article into the bucket the scheme finds for its
 * word. It then wraps each group in a DictionaryBucket and hands them to the scheme as one set.
 */
package com.talravio.dictionary.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * User dictionary as a Bucket Source.
 * 
 */
public class DictionarySource extends Source {

  private final Database database;
  private final UserDictionary dictionary;

  public DictionarySource(Database database, UserDictionary dictionary) {
    if (database == null) {
      throw new NullPointerException("database is null");
    }
    if (dictionary == null) {
      throw new NullPointerException("dictionary is null");
    }
    this.database = database;
    this.dictionary = dictionary;
  }

  @Override
  public BucketSet loadBuckets(BucketScheme scheme) {
    BucketDef defs[] = scheme.getBucketDefs();
    @SuppressWarnings("unchecked")
    List<CustomArticle> bucketLists[] = new List[defs.length];
    for (int i = 0; i < bucketLists.length; i++) {
      bucketLists[i] = new ArrayList<CustomArticle>();
    }
    for (CustomArticle article : dictionary.getArticles()) {
      String word = article.getWord();
      // Bucket choice uses a strict-boundary query on the word alone, so each article lands in
      // exactly one bucket.
      bucketLists[scheme.findBucket(new Query(word, null, null, SearchMode.STRICT_BOUNDARY))
          .getIndex()].add(article);
    }
    Bucket[] buckets = new Bucket[defs.length];
    for (int i = 0; i < buckets.length; i++) {
      List<CustomArticle> bucketArticles = bucketLists[i];
      buckets[i] =
          new DictionaryBucket(
              database,
              getWordSource(),
              defs[i],
              bucketArticles.toArray(new CustomArticle[bucketArticles.size()]));
    }
    return scheme.createBucketSet(buckets);
  }

  @Override
  public IWordSource getWordSource() {
    return dictionary;
  }
}
