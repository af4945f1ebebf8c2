/*
 * Sorts an int array in place in ascending order, using a recursive quicksort that partitions each
 * range around its first element.
 */
package app.game;

public final class IntSorter
{
    private IntSorter()
    {
    }

    public static void sort(int[] values)
    {
        // An empty array gives high -1, so nothing happens.
        quickSort(values, 0, values.length - 1);
    }

    private static void quickSort(int[] values, int low,
                                  int high)
    {
        if (low < high) {
            int pivotIndex = low;
            int pivot = values[low];

            // Elements smaller than the pivot are swapped forward, and pivotIndex ends on the last
            // of them.
            for (int i = low + 1; i <= high; i++) {
                if (values[i] < pivot) {
                    pivotIndex++;
                    swap(values, pivotIndex, i);
                }
            }

            // Moving the pivot there puts it in its final place, so both recursive ranges leave it
            // out.
            swap(values, low, pivotIndex);

            quickSort(values, low, pivotIndex - 1);
            quickSort(values, pivotIndex + 1, high);
        }
    }

    private static void swap(int[] values, int first, int second)
    {
        int tmp = values[first];
        values[first] = values[second];
        values[second] = tmp;
    }
}
