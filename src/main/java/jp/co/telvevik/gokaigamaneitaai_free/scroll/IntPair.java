/*
 * Stores two ints from the constructor, left as first and right as second.
 */
package jp.co.telvevik.gokaigamaneitaai_free.scroll;

// ２つのint値をまとめて保持するデータ構造
public final class IntPair
{
    private int first;
    private int second;

    public IntPair(int left_, int right_)
    {
		first  = left_ ;
        second = right_;
    }

};
