/*
 * Public wrapper around the package-private message frame. It passes each call straight to one
 * frame created in its constructor, so code outside this package can queue messages, clear or test
 * the frame, and show or hide it.
 */
package de.lanvebex.tools.swingthreads;

public class ConcurrentMessageDisplay 
{
   JFrameMessages frame_;
   
   public ConcurrentMessageDisplay()
   {
      frame_ = new JFrameMessages();
   }
   
   public void addMessage(String message)
   {
      frame_.addMessage(message);
   }   
   
   public void addRawMessage(String message)
   {
      frame_.addRawMessage(message);
   }      
   
   public void clear()
   {
      frame_.clear();
   }

   public boolean isEmpty()
   {
      return frame_.isEmpty();
   }
    
   public void setFrameVisible(boolean visible)
   {
      frame_.setFrameVisible(visible);
   }
}
