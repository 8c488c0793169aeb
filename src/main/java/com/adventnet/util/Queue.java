package com.adventnet.util;

import java.util.Vector;

/**
 * A Queue is a first-in, first-out (FIFO) list. Using this no allocation will
 * be done for every enQ. Arrays of fixed size will be allocated and used.
 */
public class Queue
{

        protected Vector arrayVect;
        private int totalCount = 0;
        private int firstCount = 0;
        private int lastCount = 0;
        private int expectedCapacity = 0;
        private float reductionFactor = 0;
        private int arraySize =0;

        public int getArraySize()
        {
                return arraySize;
        }

        private int initialVectorSize = 10;

	/**
	 * Construct this queue on the expected capacity and reduction factor
	 * The 25 is the MIN_ARRAY_SIZE below which no array will be allocated
	 * @param expectedCapacity expected capacity of the queue
	 * @param reductionFactor reduction factor of this queue
	 */
        public Queue( int expectedCapacity , float reductionFactor )
        {
                // Both bounds are exclusive, so reductionFactor must lie strictly between 0 and 1.
                if( expectedCapacity > 0 && !( reductionFactor <= 0.0 ) && !( reductionFactor >= 1.0 ) )
                {
                        init( expectedCapacity , reductionFactor );
                }
                else
                {
                        throw new IllegalArgumentException();
                }
        }

        private void init( int expectedCapacity , float reductionFactor )
        {
                this.reductionFactor = reductionFactor;
                this.expectedCapacity = expectedCapacity;
                // For example, the defaults 100 and 0.5 give arraySize 50. Any result below 25 is
                // raised to 25.
                this.arraySize = (int) ( expectedCapacity * reductionFactor );
                if ( arraySize < 25 )
                {
                        arraySize = 25;
                }
                // First of all intialize the vector with some values
                this.arrayVect = new Vector( initialVectorSize );
                addNewObjectArray();
        }

	/**
	 * Creates this queue with its initial capacity
	 * @param capacity initial capacity
	 */
        public Queue( int capacity )
        {
                // Capacities below 100 fall back to the same settings as the no-argument
                // constructor.
                if( capacity < 100)
                {
                        init( 100 , 0.5f );
                }
                else
                {
                        // For example, a capacity of 400 gives a vector size of 20 and a factor of
                        // 0.05. That makes arraySize 20, which init raises to 25. A capacity of
                        // 10000 gives 100 and 0.01, so arraySize is 100.
                        initialVectorSize = (int) Math.sqrt( capacity );
                        if( initialVectorSize > 100 )
                        {
                                initialVectorSize = 100;
                        }
                        float factor = 1/(float)initialVectorSize;
                        // This floor only matters if initialVectorSize went above 100, and the cap
                        // just above already prevents that.
                        if( factor < 0.01 )
                        {
                                factor = 0.01f;
                        }
                        init( capacity , factor );
                }
        }

	/**
	 * Creates this queue with the initial size as 100 and reductionFactor 0.5
	 */
        public Queue()
        {
                init( 100 , 0.5f );
        }

	/**
     * Add a non-null object to the end of the Queue.
	 * @param ele the object to add
	 */
        public synchronized void enQ( Object ele )
        {
                // Null elements are ignored, because a null slot is how the scans tell an empty or
                // consumed slot.
                if( ele == null )
                {
                        return;
                }
                getLastObjectArray()[lastCount++] = ele;
                totalCount++;
        }

	/**
	 * Gets the first Object in this queue without removing it
	 * @return Object obj, or null if the queue is empty
	 */
        public synchronized Object firstElement()
        {
                if( totalCount == 0 )
                {
                        return null;
                }
                return ((Object[])arrayVect.firstElement())[firstCount];
        }

	/**
	 * Removes the first Object in this queue and returns it
	 * @return Object obj, or null if the queue is empty
	 */
        public synchronized Object deQFirstElement()
        {
                if( totalCount == 0 )
                {
                        return null;
                }
                Object[] objects = (Object[])arrayVect.firstElement();
                Object element = objects[firstCount];
                // Consumed slots are nulled, so the scans in getAllElements and deQSomeElements
                // can skip them by their null value.
                objects[firstCount] = null;
                firstCount++;

                totalCount--;
                if( totalCount == 0 )
                {
                        // An empty queue is reset to one fresh array with both cursors at 0, so
                        // the vector always holds at least one array.
                        cleanUpEveryThing();
                }
                else if ( firstCount >= arraySize )
                {
                        // The first array is used up. Dropping it keeps the head array at vector
                        // index 0. Because totalCount is still positive, a later array holds the
                        // rest and the vector never becomes empty here.
                        arrayVect.removeElementAt( 0 );
                        // At this point the first object array is not in vector
                        firstCount = 0;
                }
                return element;
        }

	/**
	 * Removes the remaining objects of the first internal array and gives them as Vector
	 * @return Vector of Objects, or null if the queue is empty
	 */
        public synchronized Vector deQSomeElements()
        {
                Object o;
                if( totalCount == 0 )
                {
                        return null;
                }
                Object[] objects = (Object[])arrayVect.firstElement();
                // Only the rest of the first array is taken. If that array is also the last one,
                // its slots past lastCount are null and are skipped.
                Vector elementVect = new Vector( arraySize - this.firstCount + 10 );
                int count = 0;
                for( int i=firstCount; i<arraySize; i++ )
                {
                        if( ( o = objects[i] ) != null )
                        {
                                elementVect.addElement(o);
                                count++;
                        }
                }

                totalCount -= count;
                // When the taken elements were the whole queue, the queue resets to a single empty
                // array.
                if ( totalCount <= 0 )
                {
                        totalCount = 0;
                        cleanUpEveryThing();
                }
                else
                {
                        // The first array is now fully drained, so it is dropped and the next
                        // array becomes the head at slot 0.
                        arrayVect.removeElementAt( 0 );
                        // At this point the first object array is not in vector
                        firstCount = 0;
                }
                return elementVect;
        }
	/**
	 * Gets the object at position position in this queue. The first enQed object is at position 0,
	 * the second at 1 and so on.
	 * @param pos position in the queue
	 * @return Object ele at pos
	 */
        public synchronized Object elementAt( int pos )
        {
                if( pos >= totalCount )
                {
                        throw new ArrayIndexOutOfBoundsException( pos + " >= " + totalCount );
                }
                else if ( pos < 0 )
                {
                        throw new ArrayIndexOutOfBoundsException( pos + " < 0 " );
                }
                // Every array before the last is full, and the head sits at firstCount in the
                // first array, so the offset is pos + firstCount. For example, with arraySize 50,
                // firstCount 30 and pos 25, the offset is 55, which is array 1, slot 5.
                int arrIndex = (pos + firstCount )/arraySize ;
                int eleIndex = (pos + firstCount )%arraySize ;
                return ((Object[])arrayVect.elementAt( arrIndex ) )[eleIndex];
        }
	/**
	 * Removes all elements from this queue.This method hussles through the internal arrays 
	 * and removes them one be one.
	 */
        public synchronized void removeAllElements()
        {
                Object[] objects;
                // Every slot is nulled before the arrays are discarded, which clears the
                // references even from arrays still held elsewhere.
                for( int i =0; i< arrayVect.size() ; i++ )
                {
                        if ( (objects = (Object[])arrayVect.elementAt( i ) ) != null )
                        {
                                for( int j =0; j< arraySize; j++ )
                                {
                                        objects[j] = null;
                                }
                        }
                }
                cleanUpEveryThing();
        }
	/**
	 * Gives the entire content of the queue in a vector. If the queue is empty then it gives an empty vector.
	 * @return Vector of objects in the queue
	 */
        public synchronized Vector getAllElements()
        {
                Object[] objects;
                // The extra 10 is headroom added to the vector's initial capacity.
                Vector elementVect = new Vector( totalCount + 10 );
                if ( totalCount == 0 )
                {
                        return elementVect;
                }
                // Consumed and unfilled slots are null, so scanning every slot of every array
                // yields the live elements in FIFO order.
                for( int i=0 ; i< arrayVect.size(); i++ )
                {
                        objects = (Object[])arrayVect.elementAt( i );
                        if( objects != null )
                        {
                                for ( int j=0; j< arraySize ; j++ )
                                {
                                        if( objects[j] != null )
                                        {
                                                elementVect.addElement( objects[j] );
                                        }
                                }
                        }
                }
                return elementVect;
        }
	/**
	 * Gives the size of the Queue
	 * @return int total count
	 */
        public int size()
        {
                return totalCount;
        }

        private void addNewObjectArray()
        {
                Object[] objects = new Object[arraySize];
                arrayVect.addElement( objects );
        }

        private Object[] getLastObjectArray()
        {
                // A full last array is replaced only on the next enQ, so after a fill the vector
                // may end with a full array and lastCount equal to arraySize.
                if( lastCount >= arraySize )
                {
                         addNewObjectArray();
                         lastCount = 0;
                }
                return ((Object[])arrayVect.lastElement());
        }

        private Object[] getFirstObjectArray()
        {
                return ((Object[])arrayVect.firstElement());

        }
	/**
	 * Cleans up the queue and initialize it
	 */
        private void cleanUpEveryThing()
        {
                // Cursors and the count are reset together with the arrays, so that index 0 of the
                // new array is both the head and the tail.
                arrayVect.removeAllElements();
                firstCount = 0;
                lastCount = 0;
                totalCount = 0;
                addNewObjectArray();
        }
}
