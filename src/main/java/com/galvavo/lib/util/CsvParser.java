package com.galvavo.lib.util;

import java.nio.charset.StandardCharsets;

/**
 * The Database utility
 * The CsvParser is used to parse one line of the given file. It
 * returns the fields, when requested.
 */

public class CsvParser
{
  /**
   * The data to be parsed. The data is in an byte array to save
   * memory.
   */
  private byte data[] = null;

  /** Current parsing position */
  private int pos = 0;

  /** The start position of the currently parsed dataset */
  private int datasetStart = 0;

  /** The next position to be parsed. */
  private int nextPos = 0;

  /** The seperator within the values in the line*/
  private byte Seperator;

  /** Character to quote strings containing seperators */
  private byte QuoteChar;

  /***************************************************************************
  **                                                                         *
  ** CsvParser(String Data, char Seperator, char Quote)                      *
  **                                                                         *
  **                                                                         *
  **  Constructor for the CsvParser                                         *
  *                                                                         *
  ***************************************************************************/

  /**
   * Constructor for the CsvParser
   * Returns an CsvParser to parse the given data. The data is converted
   * to bytes with the platform's default encoding.
   * @param Data  The character sequence representing the given data
   * @param Seperator The field seperator within one dataset
   * @param Quote The character that is used to quote fields containing
   *              the seperator.
   */
  public CsvParser(String Data, char Seperator, char Quote)
  {
    this.Seperator = (byte) Seperator;
    this.QuoteChar = (byte) Quote;

    data = Data.getBytes();
    nextPos = 0;
    datasetStart = 0;
    pos = 0;
  }

  /***************************************************************************
  **                                                                         *
  ** String[] getNextDataset()                                               *
  **                                                                         *
  **                                                                         *
  **  Returns the next Datatype descriptio of the datasource set          *
  *                                                                         *
  ***************************************************************************/

  /**
   * Returns the next Datatype description of the datasource set
   * There is an array of Datatype fields returned.Returns null,
   * if the end of the set is reached.
   * The position is moved to the start of the next dataset.
   */
  public String[] getNextDataset()
  {
    int anzFields = 0;
    boolean EndOfLine = false;
    boolean inQuotes = false;

    if (pos >= data.length) return null;

    datasetStart = pos;

    pos = nextPos;

    int startPos = pos;

    /* Count fields */
    while ((!EndOfLine) && (pos < data.length))
    {
      if (data[pos] == QuoteChar) inQuotes = !inQuotes;
      else if (data[pos] == Seperator)
      {
        if (!inQuotes) anzFields++;
      }
      else if (data[pos] == '\n')
      {
        if (!inQuotes) EndOfLine = true;
      }
      pos++;
    }

    if ((EndOfLine) || (pos == data.length))
      anzFields++;

    String[] result = new String[anzFields];
    int availableField = 0;
    pos = startPos;

    /* Store fields */
    EndOfLine = false;
    inQuotes = false;
    result[0] = "";

    while ((!EndOfLine) && (pos < data.length))
    {
      if (data[pos] == QuoteChar) inQuotes = !inQuotes;
      else if (data[pos] == Seperator)
      {
        if (!inQuotes)
        {
          availableField++;
          result[availableField] = "";
        }
        else
          result[availableField] = result[availableField] +
                                   (char)((data[pos] >= 0)?data[pos]:(256+data[pos]));
      }
      else if (data[pos] == '\n')
      {
        if (!inQuotes) EndOfLine = true;
        else result[availableField] = result[availableField] +
                                       (char)((data[pos] >= 0)?data[pos]:(256+data[pos]));
      }
      else
        result[availableField] = result[availableField] +
                                 (char)((data[pos] >= 0)?data[pos]:(256+data[pos]));

      pos++;
    }

    nextPos = pos;

    for (int i = 0; i < result.length; i++)
      result[i] = new String(result[i].getBytes(StandardCharsets.ISO_8859_1));

    if (result.length == 0) return null;
    else return result;
  }

  /***************************************************************************
  **                                                                         *
  ** String[] getPrevDataset()                                               *
  **                                                                         *
  **                                                                         *
  **  Returns the previous Datatype description of the datasource set     *
  *                                                                         *
  ***************************************************************************/

  /**
   * Returns the previous Datatype description of the datasource set
   * There is an array of Datatype fields returned.Returns null,
   * if the start of the set is reached.
   * The position is moved to the start of the previous dataset.
   */
  public String[] getPrevDataset()
  {
    pos = datasetStart;
    if (pos < 2) return null;

    if (data[pos - 1] == '\n')
      pos--;

    boolean EndOfLine = false;
    boolean inQuotes = false;

    while ((!EndOfLine) && (--pos >= 0))
    {
      if (data[pos] == QuoteChar) inQuotes = !inQuotes;
      else if (data[pos] == '\n')
        if (!inQuotes) EndOfLine = true;
    }

    pos++;

    datasetStart = pos;
    nextPos = pos;

    String[] result = getNextDataset();

    nextPos = pos;

    return result;
  }

  /***************************************************************************
  **                                                                         *
  ** int getPos()                                                            *
  **                                                                         *
  **                                                                         *
  **  Returns the actual database cursor for the input database           *
  *                                                                         *
  ***************************************************************************/

  /**
   * Returns the actual database cursor for the input database.
   * this value can then later be used to set the position to that value.
   */
  public int getPos()
  {
    return pos;
  }

  /***************************************************************************
  **                                                                         *
  ** void setPos(int)                                                      *
  **                                                                         *
  **                                                                         *
  **  Sets the actual database cursor for the input database              *
  *                                                                         *
  ***************************************************************************/

  /**
   * Sets the actual database cursor for the input database
   * this value can be retrived before using  getPos() method
   */
  public void setPos(int position)
  {
    pos = position;
    nextPos = position;
  }

  /***************************************************************************
  **                                                                         *
  ** void setToFirstDataset()                                                *
  **                                                                         *
  **                                                                         *
  **  Sets the actual database cursor for the input database to the       *
  **  first dataset.                                                      *
  ***************************************************************************/

  /**
   * Sets the actual database cursor for the input database to the first dataset
   */
  public void setToFirstDataset()
  {
    nextPos = 0;
    datasetStart = 0;
    pos = 0;
  }
}
