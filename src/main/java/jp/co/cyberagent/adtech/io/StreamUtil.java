package jp.co.cyberagent.adtech.io;

/**
 * Modulename : StreamUtil.java<br>
 * Modulefunction : 入出力ストリームを提供します。<br>
 */

public class StreamUtil extends StreamBase
{
}
