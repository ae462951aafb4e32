package com.sap.engine.lib.schema.validator;

import java.util.Vector;

/*
Splits an XPath expression (passed in the constructor) into a list of tokens: names and the
separators ".", "*", "/", "//", ":", "::" and "@". No XPath grammar is used.
 */

class XPathTokenizer {

  private Vector tokensCollector;
  private int index=-1;



  //xPath is passed as string . There initialising of tokenizer`s state.

  XPathTokenizer(String xPath) {
    tokensCollector=new Vector();
    initializeCollector(xPath);
    index=0;
  }



  private XPathTokenizer(Vector vect, int pos){
    tokensCollector=vect;
    index=pos;
  }



  private void initializeCollector(String xPath){
    char[] array=xPath.toCharArray();//get XPath expresion in char array
    StringBuffer buff=new StringBuffer();

    for(int i=0; i<array.length; i++){
      switch(array[i]) {
         case '.' : {// if '.' is detected add its to list and continue
                      addName(buff);
                      tokensCollector.add(".");
                      break;
                    }
         case '*' : {// if '*' is detected add its to list and continue
                      addName(buff);
                      tokensCollector.add("*");
                      break;
                    }
         case '/' : {// add the pending name, then "/" or "//"
                     addName(buff); // add current from buffer as token
                     if(i+1<array.length && array[i+1]=='/')tokensCollector.add("//");// detecting more that one "/" in XPath
                     else tokensCollector.add("/");
                     // Advancing i here, plus the loop's own i++, steps past both characters. So
                     // "///" gives "//" and then "/".
                     if(i+1<array.length && array[i+1]=='/')i++;// skip the second '/'
                     break;
                    }
         case ':' : {// add the pending name, then ":" or "::"
                     addName(buff); // add current from buffer as token
                     if(i+1<array.length && array[i+1]==':')tokensCollector.add("::");// detecting more that one "::" in XPath
                     else tokensCollector.add(":");
                     if(i+1<array.length && array[i+1]==':')i++;// skip the second ':'
                     break;
                    }

         case '@' : {// if '@' is detected add its to list and continue
                      addName(buff);
                      tokensCollector.add("@");
                      break;
                    }
         default  : {
                      buff.append(array[i]); // gathering name paice in buff
                    }
       }// end switch
    }// end for
    // Emits a name that runs to the end of the string, such as the trailing "elem4".
    addName(buff);
  }

  // adding string to tokens collections
  private void addName(StringBuffer buff){

    // Adjacent separators like "/." leave the buffer empty, so no empty token is stored between
    // them.
    if(buff.length()!=0){//avoid adding empty string to collector
     tokensCollector.add(buff.toString());
     buff.delete(0, buff.length());
    }
  }



  boolean hasMoreTokens(){
    return index!=tokensCollector.size();
  }


  // return current element from collection of tokens. If there not are next element (elements) this point allways to last one.
   String nextToken(){

    // After the last token, index stays at the size and every further call returns the last token
    // again.
    if(hasMoreTokens()){
      return (String)tokensCollector.get(index++);
    }
    else{
      return (String)tokensCollector.get(index-1);
    }

  }



  String previousToken(){

    // Steps back one position. The following nextToken call returns this same token again.
    return (String)tokensCollector.get(--index);
  }



   public String toString(){
    return tokensCollector.toString();
  }



  // the copy shares the token collection and starts at the current position
  public Object clone(){
    // Both tokenizers share one Vector of tokens but move their own index.
    return  new XPathTokenizer( tokensCollector,index);
  }



  int getIndex(){
    return index;
  }



  void setIndex(int newIndex){

    // Values outside 0..size-1 are ignored. So this cannot move the position to the end, the only
    // place where hasMoreTokens is false.
    if(newIndex>=0 && newIndex<tokensCollector.size())index=newIndex;
  }




  int tokensCount() {
    return tokensCollector.size();
  }



  String getCurrentToken(){
    return (String)tokensCollector.get(index);
  }



  public static void main(String args[]){

    XPathTokenizer xpt= new XPathTokenizer("/child:elem1//elem2::elem3@attrib/./*/elem4");

    while(xpt.hasMoreTokens()){

      System.out.println("token : " + xpt.nextToken());

    }

  }

}
