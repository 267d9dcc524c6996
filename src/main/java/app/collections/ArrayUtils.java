/*
 * Wraps an object array as a fixed-size List backed by that same array, through Arrays.asList.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

class ArrayUtils {
    // 把对象数组转换成 List 类型
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
