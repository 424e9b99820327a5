/**
 * HTTP GET client over {@link NetSocket}. Drains the socket into its own input buffer;
 * callers poll {@link #isComplete}.
 */
public final class HttpConnection {
   /**
    * The socket handle from NetSocket.open, where 0 means no socket is open.
    */
   private int handle;
   private final ByteStream outBuffer = ByteStream.allocate(1024);
   private final ByteStream inBuffer = ByteStream.allocate(8092);
   /**
    * The states are 0 idle, 3 awaiting the status line, 4 reading headers, 5 reading the body and
    * 2 complete. State 1 is set when a read returns a negative count in any other case.
    */
   public int state;
   private HeaderTable headers = new HeaderTable();
   /**
    * Holds the body length from Content-Length, or -1 when the header is absent. In that case the
    * body ends when a read returns a negative count.
    */
   private int contentLength;
   public int statusCode;

   public final boolean open(String host, String path) {
      // Only an idle connection can start a request. An existing handle is kept and reused.
      if(this.state != 0) {
         return false;
      } else {
         if(this.handle == 0) {
            this.handle = NetSocket.open(new StringBuffer().append(host).append(":").append(1337).toString());
            if(this.handle == 0) {
               return false;
            }
         }

         this.inBuffer.rewind();
         this.outBuffer.rewind();
         this.headers = new HeaderTable();
         writeText(this.outBuffer, "GET ");
         writeText(this.outBuffer, path);
         // writeText turns each \n into CR LF, so this ends the request line and adds the blank
         // line that ends the headers.
         writeText(this.outBuffer, " HTTP/1.0\n\n");
         this.outBuffer.flip();
         this.state = 3;
         return true;
      }
   }

   public final void update() {
      // Does nothing until open has set state 3. The request may take several calls to write out.
      if(this.handle > 0 && this.state >= 3) {
         if(this.outBuffer.remaining() > 0) {
            NetSocket.write(this.handle, this.outBuffer);
         }

         int chunkBytes = NetSocket.read(this.handle, this.inBuffer);
         if(chunkBytes < 0) {
            // a reply without Content-Length ends where the server closes the connection
            if(this.state == 5 && this.contentLength < 0) {
               this.state = 2;
               this.inBuffer.flip();
            } else {
               this.setState(1);
            }
         } else if(chunkBytes > 0) {
            this.inBuffer.flip();
            HttpConnection connection = this;
            parsing: {
               lengthCheck: {
                  switch(connection.state) {
                  case 3:
                     // Parses only once a full line has arrived, and otherwise leaves the bytes
                     // for the next call.
                     if(hasLine(connection.inBuffer)) {
                        String statusLine = readLine(connection.inBuffer);
                        int spaceIdx = statusLine.indexOf(32) + 1;
                        // The code is the text between the first and second space, so "HTTP/1.0
                        // 200 OK" gives 200.
                        connection.statusCode = StringUtil.parseInt(statusLine.substring(spaceIdx, statusLine.indexOf(32, spaceIdx)));
                        connection.state = 4;
                        // Breaking out of the switch falls into the header loop, so headers in the
                        // same chunk are parsed at once.
                        break;
                     }
                     break parsing;
                  case 4:
                     break;
                  case 5:
                     break lengthCheck;
                  default:
                     break parsing;
                  }

                  while(true) {
                     if(!hasLine(connection.inBuffer)) {
                        break parsing;
                     }
                     String header = readLine(connection.inBuffer);
                     // The empty line ends the headers. Content-Length is matched by exact name
                     // and case.
                     if(header.length() == 0) {
                        HeaderTable received = connection.headers;

                        String lenStr;
                        int lengthIndex;
                        if((lengthIndex = received.names.indexOf("Content-Length", 0)) < 0) {
                           lenStr = null;
                        } else {
                           lenStr = (String)received.values.get(lengthIndex);
                        }

                        if(lenStr == null) {
                           connection.contentLength = -1;
                        } else {
                           connection.contentLength = StringUtil.parseInt(lenStr);
                        }

                        connection.state = 5;
                        break;
                     }

                     // Splits at the first colon and trims the value. A repeated header name
                     // replaces the earlier value.
                     int split = header.indexOf(58);
                     String key = header.substring(0, split);
                     String value = header.substring(split + 1).trim();
                     HeaderTable received = connection.headers;
                     int keyIndex;
                     if((keyIndex = received.names.indexOf(key, 0)) < 0) {
                        received.names.add(key);
                        received.values.add(value);
                     } else {
                        received.names.elements[keyIndex] = key;
                        received.values.elements[keyIndex] = value;
                     }
                  }
               }

               // The reply is complete once the buffered body holds at least Content-Length bytes.
               if(connection.contentLength >= 0 && connection.inBuffer.remaining() >= connection.contentLength) {
                  connection.state = 2;
               }
            }

            // Move the unread bytes to the front of the buffer
            ByteStream buffer;
            Platform.arraycopy((buffer = this.inBuffer).buffer, buffer.position, buffer.buffer, 0, buffer.limit - buffer.position);
            // Leaves the kept bytes at the front, with position after them and limit at capacity,
            // so the next read appends to them.
            buffer.position = buffer.limit - buffer.position;
            buffer.limit = buffer.buffer.length;
            if(this.state == 2) {
               this.inBuffer.flip();
            }
         }
      }
   }

   public final boolean isComplete() {
      return this.state == 2;
   }

   public final boolean copyResponse(ByteStream dest) {
      if(this.state != 2) {
         return false;
      } else {
         // Restores the read position after copying, so the same response can be copied again.
         int resetPos = this.inBuffer.position;
         dest.rewind();
         dest.append(this.inBuffer);
         dest.flip();
         this.inBuffer.position = resetPos;
         return true;
      }
   }

   public final void setState(int newState) {
      this.state = newState;
      // Only state 0 closes the socket, so the next open reconnects.
      if(newState == 0 && this.handle != 0) {
         NetSocket.close(this.handle);
         this.handle = 0;
      }
   }

   private static void writeText(ByteStream target, String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char c;
         if((c = text.charAt(i)) == '\n') {
            target.writeByte(13);
            target.writeByte(10);
         } else {
            target.writeByte(c);
         }
      }

   }

   private static boolean hasLine(ByteStream source) {
      int available = source.remaining();
      int basePos = source.position;

      // Looks for a CR with at least one byte after it, so readLine can also consume the LF that
      // follows.
      for(int i = 0; i < available - 1; ++i) {
         if(source.buffer[basePos + i] == 13) {
            return true;
         }
      }

      if(source.remaining() > 0) {
         return false;
      } else {
         return false;
      }
   }

   private static String readLine(ByteStream source) {
      StringBuffer sb = new StringBuffer();

      while(source.remaining() > 0) {
         byte c;
         if((c = source.readByte()) != 13) {
            sb.append((char)c);
         } else {
            // A CR not followed by LF puts the byte read after it back.
            if(source.readByte() != 10) {
               source.position--;
            }
            break;
         }
      }

      return sb.toString();
   }
}
