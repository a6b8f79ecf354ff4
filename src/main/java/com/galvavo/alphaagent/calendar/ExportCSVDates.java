package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;

import java.io.File;
import java.io.RandomAccessFile;

public class ExportCSVDates extends Thread
{
  protected static final String LSEP=System.getProperty("line.separator");

  private CalData calData;
  private File file;
  private DateTime startDate, endDate;

  public ExportCSVDates(CalData cd, Object params[])
  {
    calData=cd;

    startDate=(DateTime)params[2];
    endDate=(DateTime)params[3];
    file=(File)params[0];
  }

  public void run()
  {
    String absolutePath=file.getAbsolutePath();
    if(!absolutePath.toLowerCase().endsWith("csv"))
      file=new File(absolutePath+".csv");

    try
    {
      RandomAccessFile raf=new RandomAccessFile(file.getAbsolutePath(), "rw");

      raf.write(CalDataset.getCSVHeader().getBytes());
      raf.write(LSEP.getBytes());

      CalDataset cd;
      for(int i=0; i<calData.size(); i++)
      {
        cd=calData.cdElementAt(i);

        if(cd.dtS.compare(startDate)>=0 && cd.dtS.compare(endDate)<=0)
        {
          raf.write(calData.getCSVDataset(i).getBytes());
          raf.write(LSEP.getBytes());
        }
      }

      raf.setLength(raf.getFilePointer());

      raf.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
