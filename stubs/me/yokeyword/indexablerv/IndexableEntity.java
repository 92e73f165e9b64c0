// Stand-in for IndexableEntity of IndexableRecyclerView (me.yokeyword:indexablerecyclerview 1.3.0),
// written from its one implementation (model/CarModelEntity.kt): an item of an index-sorted list
// gives the text it is sorted by and takes that text and its pinyin back.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
