/*
 * Receives framed packets from a host over a TCP socket and acts on each by type.
 * funObjectReceiver connects, sends an auth string, then calls useStream in a loop. Each useStream
 * call reads one chunk and puts any bytes kept from the previous call in front of it.
 * unpackRecievedData then splits the buffer at each copy of the header byte sequence. The type
 * byte at offset 145 picks the handling: resolution packets set CANVAS_WIDTH and CANVAS_HEIGHT,
 * and update packets pass their image bytes and rectangle to ImagesCombine. All state is static,
 * so every caller in the process shares it.
 */
package com.calvaria.vnc.koder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.calvaria.vnc.ScreenReceiverActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class ObjectReceiver {
	public static ArrayList<ImagePacket> imagePackets = new ArrayList<ImagePacket>();
	/**
	 * The same bytes as PACKET_HEADER_BYTES_iphone in boxed form, matching the Byte[] overload of
	 * indexOfData.
	 */
	static Byte[] PACKET_HEADER_BOXED_BYTES_iphone = { 0x00, 0x01, 0x00, 0x00, 0x00, (byte)0xff, (byte)0xff,
			(byte)0xff, (byte)0xff,0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0c, 0x02,
			0x00, 0x00, 0x00, 0x40, 0x50, 0x61, 0x63, 0x6b, 0x65, 0x74, 0x4c, 0x69, 0x62, 0x2c,
			0x20, 0x56, 0x65, 0x72, 0x73, 0x69, 0x6f, 0x6e, 0x3d, 0x31, 0x2e, 0x30, 0x2e, 0x30,
			0x2e, 0x30, 0x2c, 0x20, 0x43, 0x75, 0x6c, 0x74, 0x75, 0x72, 0x65, 0x3d, 0x6e, 0x65, 
			0x75, 0x74, 0x72 };
	/**
	 * The byte sequence that begins every packet; unpackRecievedData splits incoming data wherever
	 * an exact match occurs.
	 */
	static byte[] PACKET_HEADER_BYTES_iphone= new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, (byte)0xff, (byte)0xff,(byte)0xff, (byte)0xff, 0x01, 0x00, 0x00,0x00, 0x00, 0x00,
														 0x00, 0x0c, 0x02, 0x00, 0x00, 0x00, 0x40, 0x50, 
														 0x61, 0x63, 0x6b, 0x65, 0x74, 0x4c, 0x69, 0x62, 
														 0x2c, 0x20, 0x56, 0x65, 0x72, 0x73, 0x69, 0x6f, 
														 0x6e, 0x3d, 0x31, 0x2e, 0x30, 0x2e, 0x30, 0x2e, 
														 0x30, 0x2c, 0x20, 0x43, 0x75, 0x6c, 0x74, 0x75, 
														 0x72, 0x65, 0x3d, 0x6e, 0x65, 0x75, 0x74, 0x72};
	byte[] PACKET_HEADER_DATA = PACKET_HEADER_BYTES_iphone;
	byte[] byteArray=PACKET_HEADER_BYTES_iphone;

	/**
	 * Wire values run from 0 to 5 for the named types; fromValue maps any other value to DEFAULT,
	 * and getValue maps DEFAULT to 6.
	 */
	enum PacketType{
		RESOLUTION,
		NFMONITOR,
		UPDATEDATA,
		DEFLATESTREAM,
		SETTING,
		MASTERCLIENT,
		DEFAULT;
		static int getValue(PacketType packetType){
			int value;
			switch (packetType) {
			case RESOLUTION:
				value = 0; 
				break;
			case NFMONITOR:
				value = 1;
				break;
			case UPDATEDATA:
				value = 2;
				break;
			case DEFLATESTREAM:
				value = 3;
				break;
			case SETTING:
				value = 4;
				break;
			case MASTERCLIENT:
				value = 5;
				break;
			case DEFAULT:
			default:
				value = 6;
				break;
			}
			return value;
		}
		/**
		 * The type byte is signed, so a wire value above 127 arrives negative, falls to the
		 * default branch and becomes DEFAULT.
		 */
		static PacketType fromValue(int value){
			PacketType packetType;
			switch (value) {
			case 0:
				packetType = RESOLUTION; 
				break;
			case 1:
				packetType = NFMONITOR;
				break;
			case 2:
				packetType = UPDATEDATA;
				break;
			case 3:
				packetType = DEFLATESTREAM;
				break;
			case 4:
				packetType = SETTING;
				break;
			case 5:
				packetType = MASTERCLIENT;
				break;
			default:
				packetType = DEFAULT;
				break;
			}
			return packetType;
		}
	}

	static final int NOT_FOUND = -1;
	/**
	 * Runs the receive loop off the caller's thread; a Thread can be started only once, so a
	 * second session needs a new Thread object.
	 */
	public static  Thread dataFetcher = new Thread(new Runnable() {
		public void run() {
			funObjectReceiver();
		}
	});
	static Thread uIUpdater = new Thread(new Runnable() {
		public void run() {
			drawImages();
		}
	});
	static int CANVAS_WIDTH;
	static int CANVAS_HEIGHT;
	static int image_count = 1;
	private static void drawImages() {
		synchronized (imagePackets) {
			imagePackets.size();
		}
	}
	static ArrayList<Byte> endOfData = new ArrayList<Byte>();
	static Socket socket = null;
	static boolean streamHasSpaceAvailable = true;
	static boolean needFullUpdate = false;
	/**
	 * Bytes from earlier reads that did not yet form a complete packet; useStream puts them in
	 * front of the next read's bytes.
	 */
	static NSMutableData endOfPreviousData = new NSMutableData();
	/**
	 * Connects, sends the "authuser" bytes, then reads until the host closes the connection. Any
	 * IOException, end of stream included, closes the socket and ends this method.
	 */
	public static void funObjectReceiver() {
		try {
			socket = new Socket(com.calvaria.vnc.utills.Utils.host_ip, com.calvaria.vnc.utills.Utils.host_port);
			printLog("Connecting to host...");
			OutputStream outWriter = socket.getOutputStream();
			String authMessage = "authuser";
			// Sent once, as bytes in the platform default charset, before anything is read.
			outWriter.write(authMessage.getBytes());

			DataInputStream din = new DataInputStream(socket.getInputStream());
			// The loop ends only through an IOException, which includes the EOFException raised at
			// end of stream.
			while (true) {
				
				useStream(din);
			}
		} catch (IOException e) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException ignored) {
			}
			return;
		}
	}
	
	static Thread drawThread = new Thread(new Runnable() {
		public void run() {
			drawImages();
		}
	});
	/**
	 * Decodes the image at A/3.jpg under external storage and installs it as the activity's
	 * bitmap; a missing file only prints a stack trace.
	 */
	private static void setBg(){
		try {
			String path = Environment.getExternalStorageDirectory().toString();
    		File file = new File(path,"/A/3.jpg");
			FileInputStream fis = new FileInputStream(file);
			//Creates an InputStream via a FileInputStream, and uses decodeStream() to create a Bitmap from the contents of this stream
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			ScreenReceiverActivity.bitmap = bitmap;
		 	Log.e("SET","SET");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	 	
	}
	/**
	 * Sends the single byte 1 when streamHasSpaceAvailable is set; otherwise it only sets the
	 * needFullUpdate flag. The flag is cleared only after a write succeeds.
	 */
	static void needFullUpdate()
	{
		printLog("ImageClient needFullUpdate");
		if(streamHasSpaceAvailable)
		{
			byte mByte =1;
			DataOutputStream outWriter;
			try {
				outWriter = new DataOutputStream(socket.getOutputStream());
				outWriter.write(mByte);
			needFullUpdate = false;
			} catch (IOException e) {
				System.err.println("IOException:"+e);
				e.printStackTrace();
			}
			
		}
		else
		{
			needFullUpdate = true;
		}
			
	}
	/**
	 * Scans from the last possible start back to 0, so it returns the last match. Data must be
	 * strictly longer than the pattern; equal lengths return NOT_FOUND. For a 3-byte pattern in 10
	 * bytes, the windows start at 7, 6, …, 0.
	 */
	static int indexOfData(Byte [] aSearchedFor,Byte[] aData) {
		if(aData.length > aSearchedFor.length){
			Byte[] bytesTemp = new Byte[aSearchedFor.length];
			for (int i= (aData.length - aSearchedFor.length); i>= 0 ; i--) {
				// compare the window of aData starting at i
				System.arraycopy(aData, i, bytesTemp, 0, aSearchedFor.length);
				if(Arrays.equals(aSearchedFor, bytesTemp)) return i;
			}
		}
		return (NOT_FOUND);
	}
	/**
	 * Walks backward from anIndex, which must be below the array length, and returns -1 if every
	 * byte down to 0 is zero.
	 */
	int indexOfLastNonZero(NSData aData,int anIndex){
		byte[] aDataBytes = aData.bytes;
		for (int i= anIndex; i>= 0 ; i--) 
		{
			if(aDataBytes[i]!=0) return i;
		}
		return -1;
	}
	/**
	 * Packets start with the header, so the type sits at a fixed offset. A packet of 145 bytes or
	 * fewer counts as DEFAULT.
	 */
	static PacketType getPacketType(NSData aData){
		byte[]bytes = aData.bytes;
		if(bytes == null || bytes.length <= 145){
			return PacketType.DEFAULT;
		}
		printLog("getPacketType()=>"+bytes[145]);
		return PacketType.fromValue(bytes[145]);
	}
	/**
	 * Reads the screen count as an unsigned byte at offset 148; a stored -2 becomes 254. A packet
	 * too short to hold it counts as one screen.
	 */
	static int getNoOfScreens(NSData aData){
		byte[] bytes = aData.bytes;
		int noOfScreens;
		//Check if no of bits are available
		if(aData.length()<149){
			noOfScreens = 1;
		}else{
			noOfScreens = bytes[148];
			if(noOfScreens<0){
				noOfScreens = noOfScreens+256;
			}
		}
		return (noOfScreens);
	}
	/**
	 * Width is a little-endian unsigned 16-bit value at 161–162 and height at 163–164. For
	 * example, bytes 0x80 and 0x07 give 7*256+128 = 1920. A packet of 165 bytes or fewer returns
	 * an empty Size.
	 */
	static Size getResolution(NSData aData){
		Size size = new Size();
		byte[] bytes = aData.bytes;
		if(bytes == null || bytes.length <= 164){
			return size;
		}
		int lByte = bytes[161];
		if(lByte<0){
			lByte+=256;
		}
		int hByte = bytes[162];
		if(hByte<0){
			hByte+=256;
		}
		size.width = (hByte*256)+lByte; 
		lByte = bytes[163];
		if(lByte<0){
			lByte+=256;
		}
		hByte = bytes[164];
		if(hByte<0){
			hByte+=256;
		}
		size.height =(hByte*256)+lByte;
		printLog(size.toString());
		return size;
	}
	/**
	 * Reads four little-endian unsigned 16-bit fields: x at 208–209, y at 210–211, width at
	 * 212–213, height at 214–215. Bytes 0x10, 0x00 give 16. A packet of 215 bytes or fewer returns
	 * an empty Rect.
	 */
	static Rect getUpdateRect(NSData aData){
		Rect rect = new Rect();
		byte[] bytes = aData.bytes;
		int lByte;
		int hByte;
		if(bytes == null || bytes.length <= 215){
			return rect;
		}
		
		lByte = bytes[208];
		if (lByte<0) {
			lByte+=256;
		}
		hByte = bytes[209];
		if (hByte<0) {
			hByte+=256;
		}
		rect.origin.x = ((hByte*256)+ lByte);
		
		lByte = bytes[210];
		if (lByte<0) {
			lByte+=256;
		}
		hByte = bytes[211];
		if (hByte<0) {
			hByte+=256;
		}
		rect.origin.y = ((hByte*256)+ lByte);
		
		lByte = bytes[212];
		if (lByte<0) {
			lByte+=256;
		}
		hByte = bytes[213];
		if (hByte<0) {
			hByte+=256;
		}
		rect.size.width = ((hByte*256)+ lByte);
		
		lByte= bytes[214];
		if (lByte<0) {
			lByte+=256;
		}
		hByte = bytes[215];
		if (hByte<0) {
			hByte+=256;
		}
		rect.size.height= ((hByte*256)+ lByte);
		printLog("getUpdateRect()"+rect.toString());
	
		return rect;
	}
	/**
	 * Checks for the JPEG start marker FF D8 in the first two bytes and the end marker FF D9 in
	 * the last two; anything under 4 bytes is rejected.
	 */
	static boolean isJPEGValid(NSData jpeg)
	{
		boolean valid = false;
		if(jpeg.length()>=4)
		{
			byte[] bytes = jpeg.bytes;
			if( ((bytes[0] & 0xFF)==255) && ((bytes[1] & 0xFF)==216) && ((bytes[bytes.length-2] & 0xFF)==255) && ((bytes[jpeg.length()-1] & 0xFF)==217) )
			{
				valid = true;
			}

		}
		return valid;

	}

	/**
	 * Packets under 450 bytes are ignored. The image bytes start at offset 423 and stop one byte
	 * before the end. For a 500-byte packet that is 76 bytes at positions 423–498.
	 */
	static void unpackImagePacket(NSData aData){
		printLog("unpackImagePacket");
		byte[] imgBytes = aData.bytes;
		if(aData.length()<450)
		{
			printLog("data length < 450 so return");
			return;
		}

		NSData imgData = new NSData(imgBytes,423,aData.length()-424);
		printLog("image Data :"+imgData.length());
		printLog("size is :"+imgData.length());
		if(imgData != null){
			Rect rect = getUpdateRect(aData);
			mergerImage(new ImagePacket(rect, imgData.bytes));
		}
	}

	private static void mergerImage(ImagePacket imagePacket) {
		ImagesCombine imagesCombine = ImagesCombine.getImagesCombine();
		imagesCombine.BuildImgs(imagePacket);
	
		
	}
	static void useStream(DataInputStream theStream) throws IOException {
		printLog("useStream");
		printLog("NSStreamEventHasBytesAvailable");
		// Allocates a 1,024,000-byte read buffer on every call.
		byte[] buf = new byte[1024 * 1000];
	    
		NSMutableData data;
		if(((endOfPreviousData).length())>0){
			printLog("endOfPreviousData length: "+endOfPreviousData.length());
			data = new NSMutableData(endOfPreviousData);
		}  else {
			data = new NSMutableData();
		} 
		// Cleared before splitting so that unpackRecievedData alone decides what carries over to
		// the next call.
		endOfPreviousData = new NSMutableData();
		try {
			theStream.available();
			// A single read of up to 1,024,000 bytes may end mid-packet; the carry-over above
			// handles that. A read of -1 means the host closed the connection.
			int len = theStream.read(buf, 0, buf.length);
			if(len<0)
				throw new EOFException();
			if(len>0){	
				NSData tempData = new NSData(buf,0,len);
				printLog("tempData length: "+tempData.length());
				printLog("data length: "+data.length());
				data.appendData(tempData);
				printLog("data length: "+data.length());
			}
			
			len = theStream.available();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		NSArray ar = unpackRecievedData(data);
		// The splitter returns packets last-first, so walking the list from its end handles them
		// in stream order.
		for (int i = ar.size()-1; i >= 0; i--) {
			NSData aData = (NSData)ar.get(i);
			PacketType pt = getPacketType(aData);
			switch (pt) {
			case RESOLUTION:	
				System.out.println("RESOLUTION");
				Size size = getResolution(aData);
				if(size.height!=0 && size.width!=0){
					CANVAS_WIDTH = size.width;
					CANVAS_HEIGHT = size.height;
				}
				System.out.println("Size:"+size.toString());
				break;
			case NFMONITOR:
				if (getNoOfScreens(aData)>1) {
					System.out.println("noOfScreens > 1");
				}
				break;
			case UPDATEDATA:
				System.out.println("UPDATEDATA");
				unpackImagePacket(aData);
				break;
			case  DEFLATESTREAM:
				System.out.println("DEFLATESTREAM");
				break;
			case MASTERCLIENT:
				System.out.println("MASTERCLIENT");
				System.out.println("noOfScreens = 1");
				break;
			case DEFAULT:
				System.out.println("DEFAULT");
				break;
			default:
				break;
			}

		}
	}
	/**
	 * Finds the last header, takes everything from it to the end as one packet, then repeats on
	 * the bytes before it. The final packet in the buffer is kept only if it ends with 0x0B;
	 * otherwise it waits in endOfPreviousData. Earlier packets are added without that check, since
	 * the next header ends them. Example: for "H a H b 0B", pass 0 adds "H b 0B" and pass 1 adds
	 * "H a", giving [second, first].
	 */
	static NSArray unpackRecievedData(NSData aData) {
		printLog("unpackRecievedData");
		NSMutableArray ar = new NSMutableArray();
		int foundedPosition;
		int iteration = 0;
		// Splits data into packets at each header, working backwards from the end
		NSData data = aData;
		do { 
			foundedPosition = indexOfData(PACKET_HEADER_BYTES_iphone, data);
			// With no header anywhere, the whole buffer carries over to the next read.
			if((foundedPosition==NOT_FOUND) && (iteration == 0) )
			{	
				endOfPreviousData = new NSMutableData(data);			
				return ar; // no header found, keep data for the next read
			}
			NSRange range= new NSRange();
			if (foundedPosition==NOT_FOUND)
				foundedPosition = 0;
			range.loc = foundedPosition;
			range.len = data.length()-foundedPosition;
			NSData foundedPacket = new NSData(data.subdataWithRange(range));
			byte [] bytes = foundedPacket.bytes;
			
			printLog("iteration: "+Integer.toString( iteration));
			printLog("Last byte"+bytes[foundedPacket.length()-1]);
			if (bytes[foundedPacket.length()-1] == 0x0B || iteration != 0 )
			{
				ar.addObject(foundedPacket);
				
				
			}
			else
			{
				endOfPreviousData = new NSMutableData(foundedPacket);
			}
			// A header at offset 0 means nothing comes before it, so splitting is done.
			if (foundedPosition==0)
				return ar;
			// calculate data for next iteration
			range.loc = 0;
			range.len = foundedPosition;
			foundedPacket = new NSData(data.subdataWithRange(range));  // get first part of the packet (i.e.just before the header)
			data = new NSData(foundedPacket);

			iteration++; // increment iteration by one
		} while (foundedPosition != 0);
		return ar;
	}

	
	/**
	 * Same backward search as the Byte[] overload, on a primitive array taken from NSData.
	 */
	static int indexOfData(byte [] aSearchedFor, NSData aData) {
		if(aData.length() > aSearchedFor.length){
			byte[] aDataBytes = aData.bytes;


			byte[] bytesTemp = new byte[aSearchedFor.length];
			for(int i= (aData.length() - aSearchedFor.length); i>= 0 ; i--)
			{
				// compare the window of aData starting at i
				System.arraycopy(aDataBytes, i, bytesTemp, 0, aSearchedFor.length);
				if(Arrays.equals(aSearchedFor, bytesTemp))
				{
					return i;
				}

			}

		}
		return (NOT_FOUND);
	}
	/**
	 * Appends while holding the lock on imagePackets, the same lock drawImages takes.
	 */
	private static void updateImageCanvas(Rect rect, byte[] imgData) {
		printLog("updateImageCanvas()");
		synchronized (imagePackets) {
			imagePackets.add(new ImagePacket(rect, imgData));
			printLog("Images Present: " + imagePackets.size());
		}
	}


	/**
	 * Numbers each file with image_count, which goes up only after a write succeeds.
	 */
	private static void writeImageToDisk(byte[] bytes) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream("d:\\img_test_a\\" + image_count + ".png");
			fos.write(bytes, 0, bytes.length);
			image_count++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body is empty, so every log call in this class does nothing.
	 */
	static void printLog(String string){
	}
	
}
