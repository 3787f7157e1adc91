package com.lordara.provider.crypto.md;

import java.security.MessageDigest;

/**
 *  본 클래스는 HAS160 해쉬 알고리즘의 구현 클래스이다.<br>
 *  HAS160은 160비트의 메시지 다이제스트를 생성하며, 구현을 위한<br>
 *  기본적인 연산은 덧셈(+)과 비트연산(&, |, ^, ~), 그리고 로테이션(<<<) 이다.<br>
 *  HAS160은 160비트의 상태워드 H0~H4를 가지게 되며, 512비트 씩 블록단위로 실행하게 된다.
 *
 */
public class HAS160 extends MessageDigest
{

    /**
     * Holds the current partial 64-byte block. The write index is the low six bits of count, so
     * there is no separate fill counter.
     */
    private byte [ ] buffer = new byte [ 64 ] ;

	/**
	 * Message words of the block being compressed. Words 0..15 are loaded by the caller; words
	 * 16..19 are filled inside processBlock, each as the XOR of four message words.
	 */
	int [ ] X;

	/** 상태워드 H0~H4를 저장하기 위한 배열 */
	int H [ ] ;

	/** 처리된 바이트 단위의 메시지 데이터의 길이 저장 */
	int count ;

	/**
	 * Reads four bytes as one little-endian word, e.g. bytes 01 02 03 04 give 0x04030201. The
	 * masks drop the sign extension Java applies when a negative byte is promoted to int.
	 */
	private final int bytesToInt ( byte b [ ] , int offset )
	{
		return ( ( ( b [ offset + 0 ] << 0 ) & 0x000000FF ) |

		     ( ( b [ offset + 1 ] << 8 ) & 0x0000FF00 ) |
		     ( ( b [ offset + 2 ] << 16 ) & 0x00FF0000 ) |
		     ( ( b [ offset + 3 ] << 24 ) & 0xFF000000 ) ) ;
	}

	/**
	 * Writes value least significant byte first, the inverse of bytesToInt.
	 */
	private final void intToBytes ( byte b [ ] , int offset , int value )
	{
		b [ offset + 0 ] = ( byte ) ( ( value >>> 0 ) & 0x000000FF ) ;
		b [ offset + 1 ] = ( byte ) ( ( value >>> 8 ) & 0x000000FF ) ;
		b [ offset + 2 ] = ( byte ) ( ( value >>> 16 ) & 0x000000FF ) ;
		b [ offset + 3 ] = ( byte ) ( ( value >>> 24 ) & 0x000000FF ) ;
	}

	public HAS160 ( )
	{
		super ( "HAS160" ) ;
		// 20 words: 16 from the block plus the 4 XOR words rebuilt for each round.
		X = new int [ 20 ];
		H = new int [ 5 ] ;

		// Loads the initial chaining values so a new instance is ready without an explicit reset.
		engineReset() ;
	}

	protected int engineGetDigestLength ( )
	{
		return 20 ;
	}


	/**
	 * Restores H and forgets buffered input. Stale bytes left in buffer are overwritten on reuse
	 * because count returns to 0.
	 */
	protected void engineReset ( )
	{

        H[0] = 0x67452301;
        H[1] = 0xefcdab89;
        H[2] = 0x98badcfe;
        H[3] = 0x10325476;
        H[4] = 0xc3d2e1f0;

		count = 0 ;
	}

	/**
	 * count is tested before it is incremented, so the block is compressed when the byte at
	 * position 63 arrives. Example: count=127 writes buffer[63], compresses, then count becomes
	 * 128.
	 */
	protected synchronized void engineUpdate ( byte input )
	{
		buffer [ count & 0x3f ] = input ;

		if ( ( count & 0x3f ) == 63 )
		{
            for (int i = 0; i < 16; ++i)
                 X[i] = bytesToInt(buffer, (i * 4));

            processBlock(H,X);

		}
		count++ ;
	}

	/**
	 * Buffers bytes until one byte short of a block boundary, then completes that block with one
	 * more byte. It then reads whole blocks straight from input and buffers whatever is left. A
	 * len of 0 changes nothing.
	 */
	protected synchronized void engineUpdate ( byte [ ] input , int offset , int len )
	{

		int pos = offset ;

         while ((count & 0x3f) != 63 && len > 0)
        {
            engineUpdate(input[pos++]);
            len--;
        }

        // Input ran out before a boundary was reached; everything is already buffered.
        if ( len == 0) return;

		engineUpdate ( input [ pos++ ] ) ;
		len-- ;
		// 블록 경계에 맞춰진 뒤에는 64바이트 블록을 버퍼를 거치지 않고 바로 처리
		while ( len > 64 )
		{

            // Words are read directly from input and buffer is not touched. count&0x3f stays 0, so
            // the next buffered byte lands at index 0.
            for ( int i =0; i < 16; i++)
            {
            	X[i] = bytesToInt ( input , pos ) ;
            	pos += 4 ;

            }
            // count must advance here too, because these bytes bypass engineUpdate(byte) and the
            // padding length is taken from count.
            count +=64;
            len-=64;
            processBlock ( H , X ) ;

		}

		// The loop above runs only while more than 64 bytes remain, so up to 64 bytes take this
		// path. A final run of exactly 64 bytes is buffered byte by byte, and its last byte
		// triggers compression.
		for ( int i = 0 ; i != len ; i++ )
		{
			engineUpdate ( input [ i + pos ] ) ;
		}
	}

	/**
	 * Appends 0x80, then zeros up to position 56 of a block, then the 64-bit bit length. It
	 * compresses the last block, emits H as little-endian bytes and resets.
	 */
	protected synchronized byte [ ] engineDigest ( )
	{

		// The length is captured before the padding bytes raise count. count is read as unsigned
		// 32-bit, e.g. 3 bytes give 24 bits.
		long bitCount = ( count & 0xffffffffL ) << 3 ;

		engineUpdate ( ( byte ) 0x80 ) ;
		// Zero bytes flow through engineUpdate, so if 0x80 landed at position 56 or later, that
		// block is compressed on the way and padding continues in a new block. Example: a 60-byte
		// message puts 0x80 at 60 and zeros at 61..63, compresses, then adds 56 more zeros.
		while ( ( count & 0x3f ) != 56 )
		{
			engineUpdate ( ( byte ) 0x00 ) ;
		}

		// Only 14 words come from buffer. Positions 56..63 are never written during padding; their
		// words are supplied by the length below.
		for ( int i = 0 ; i < 14 ; i++ )
		{
			X [ i ] = bytesToInt ( buffer , i * 4 ) ;
		}

		// The low word of the length comes first, matching the little-endian word order of the
		// rest of the block.
		X [ 14 ] = ( int ) ( bitCount & 0xffffffff ) ;
		X [ 15 ] = ( int ) ( bitCount >>> 32 & 0xffffffff ) ;

        processBlock ( H , X ) ;

		byte [ ] out = new byte [ 20 ] ;

		intToBytes ( out , 0 , H [ 0 ] ) ;
		intToBytes ( out , 4 , H [ 1 ] ) ;
		intToBytes ( out , 8 , H [ 2 ] ) ;
		intToBytes ( out , 12 , H [ 3 ] ) ;
		intToBytes ( out , 16 , H [ 4 ] ) ;

		// Resets so the same instance can hash a new message after digest, as MessageDigest
		// expects.
		engineReset ( ) ;

		return out ;
	}

	/* Initial values of the chaining variables H0 ~ H4. */

	public static final int A0 = 0x67452301 ;
	public static final int B0 = 0xefcdab89 ;
	public static final int C0 = 0x98badcfe ;
	public static final int D0 = 0x10325476 ;
	public static final int E0 = 0xc3d2e1f0 ;


// 각 라운드의 20단계에서 사용하는 회전 비트 수 상수

	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S10 = 5 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S11 = 11 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S12 = 7 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S13 = 15 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S14 = 6 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S15 = 13 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S16 = 8 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S17 = 14 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S18 = 7 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S19 = 12 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S110 = 9 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S111 = 11 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S112 = 8 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S113 = 15 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S114 = 6 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S115 = 12 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S116 = 9 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S117 = 14 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S118 = 5 ;
	/** 라운드 함수를 위한 스케줄 비트 수*/
	public static final int S119 = 13 ;

	/** 라운드 1의 B 워드 회전 비트 수*/
	public static final int S21 = 10 ;
	/** 라운드 2의 B 워드 회전 비트 수*/
	public static final int S22 = 17 ;
	/** 라운드 3의 B 워드 회전 비트 수*/
	public static final int S23 = 25 ;
	/** 라운드 4의 B 워드 회전 비트 수*/
	public static final int S24 = 30 ;

	// Table of round calculation constants

	/** 라운드 함수를 위한 상수 K 값*/
	public static final int K0 = 0x00000000 ;
	/** 라운드 함수를 위한 상수 K 값*/
	public static final int K1 = 0x5a827999 ;
	/** 라운드 함수를 위한 상수 K 값*/
	public static final int K2 = 0x6ed9eba1 ;
	/** 라운드 함수를 위한 상수 K 값*/
	public static final int K3 = 0x8f1bbcdc ;


	/**
	* 라운드의 누적 기능 수행을 위한 메소드.
	*
	* @param a a 워드 값.
	* @param b b 워드 값.
	* @param c c 워드 값.
	* @param d d 워드 값.
	* @param e e 워드 값.
	* @param k 라운드 상수 K 값.
	* @param w 메시지 워드 값 Xi.
	* @param s 스케줄 비트 수.
	*/
	public static final int FF0(int a, int b, int c, int d, int e, int k, int w, int s)
	{
		// (b&c)^(~b&d) takes each bit from c where b has a 1 and from d where b has a 0.
		return rotateLeft(a, s) + ((b&c) ^ ((~b)&d)) + e + w + k;
	}

	/**
	* 라운드의 누적 기능 수행을 위한 메소드.
	*
	* @param a a 워드 값.
	* @param b b 워드 값.
	* @param c c 워드 값.
	* @param d d 워드 값.
	* @param e e 워드 값.
	* @param k 라운드 상수 K 값.
	* @param w 메시지 워드 값 Xi.
	* @param s 스케줄 비트 수.
	*/
	public static final int FF1(int a, int b, int c, int d, int e, int k, int w, int s)
	{
		// Used for rounds 2 and 4; only the constant K differs between them.
		return rotateLeft(a, s) + (b ^ c ^ d) + e + w + k ;
	}

	/**
	* 라운드의 누적 기능 수행을 위한 메소드.
	*
	* @param a a 워드 값.
	* @param b b 워드 값.
	* @param c c 워드 값.
	* @param d d 워드 값.
	* @param e e 워드 값.
	* @param k 라운드 상수 K 값.
	* @param w 메시지 워드 값 Xi.
	* @param s 스케줄 비트 수.
	*/
	public static final int FF2(int a, int b, int c, int d, int e, int k, int w, int s)
	{
		return rotateLeft(a, s) + ((b | (~d)) ^ c) + e + w + k ;
	}

	/**
	* 입력 비트 x를 n비트 Left Circular Shift하는 메소드.
	*
	* @param x 입력 값.
	* @param n 회전 비트 수.
	*/
	public static final int rotateLeft( int x, int n)
    {
		// Gives the right rotation for n in 0..31. Java masks shift distances to five bits, so n=0
		// yields x|x = x. All shifts used here lie in 5..30.
		return (x << n) | (x >>> (32 - n));

    }


  /**
   * Compresses one 512-bit block into the five chaining words in h, updating them in place. X
   * needs at least 20 entries with 0..15 set. Each of the 80 steps computes a new a, moves old a
   * to b, old b rotated by the round's S2x amount to c, c to d and d to e. The assignments run
   * from e toward a, so each one reads the value from before the step. Before every round
   * X[16..19] are set to XORs of four message words in a round-specific grouping. Each round reads
   * X[18], X[19], X[16] and X[17] at steps 1, 6, 11 and 16. The per-step shifts S10..S119 are the
   * same in all four rounds.
   */
  public static void processBlock ( int [] h, int [] X)
  {
      int a,b,c,d,e,t ;

                int [] tmp = new int [5] ;

                //  Initialization
                a = h[0] ;
                b = h[1] ;
                c = h[2] ;
                d = h[3] ;
                e = h[4] ;

                //  X[0..15] is filled by the caller
                X[16] = X[0] ^ X[1] ^ X[2] ^ X[3] ;
                X[17] = X[4] ^ X[5] ^ X[6] ^ X[7] ;
                X[18] = X[8] ^ X[9] ^ X[10] ^ X[11] ;
                X[19] = X[12] ^ X[13] ^ X[14] ^ X[15] ;


                //  ROUND 1
                t = FF0( a,b,c,d,e,K0,X[18], S10 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[0], S11 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[1], S12 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[2], S13 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[3], S14 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[19], S15 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[4], S16 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[5], S17 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[6], S18 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[7], S19 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[16], S110 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[8], S111 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[9], S112 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[10], S113 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[11], S114 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[17], S115 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[12], S116 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[13], S117 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[14], S118 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;
                t = FF0( a,b,c,d,e,K0,X[15], S119 ) ; e = d ; d = c ; c = rotateLeft ( b,S21 ) ; b = a ; a = t ;

                // Regrouped for round 2. This must come after round 1, which reads the earlier
                // values of X[16..19].
                X[16] = X[3] ^ X[6] ^ X[9] ^ X[12] ;
                X[17] = X[15] ^ X[2] ^ X[5] ^ X[8] ;
                X[18] = X[11] ^ X[14] ^ X[1] ^ X[4] ;
                X[19] = X[7] ^ X[10] ^ X[13] ^ X[0] ;


                //  ROUND 2
                t = FF1( a,b,c,d,e,K1,X[18], S10 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[3], S11 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[6], S12 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[9], S13 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[12], S14 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[19], S15 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[15], S16 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[2], S17 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[5], S18 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[8], S19 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[16], S110 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[11], S111 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[14], S112 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[1], S113 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[4], S114 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[17], S115 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[7], S116 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[10], S117 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[13], S118 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K1,X[0], S119 ) ; e = d ; d = c ; c = rotateLeft ( b,S22 ) ; b = a ; a = t ;

                X[16] = X[12] ^ X[5] ^ X[14] ^ X[7] ;
                X[17] = X[0] ^ X[9] ^ X[2] ^ X[11] ;
                X[18] = X[4] ^ X[13] ^ X[6] ^ X[15] ;
                X[19] = X[8] ^ X[1] ^ X[10] ^ X[3] ;


                //  ROUND 3
                t = FF2( a,b,c,d,e,K2,X[18], S10 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[12], S11 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[5], S12 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[14], S13 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[7], S14 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[19], S15 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[0], S16 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[9], S17 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[2], S18 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[11], S19 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[16], S110 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[4], S111 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[13], S112 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[6], S113 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[15], S114 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[17], S115 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[8], S116 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[1], S117 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[10], S118 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;
                t = FF2( a,b,c,d,e,K2,X[3], S119 ) ; e = d ; d = c ; c = rotateLeft ( b,S23 ) ; b = a ; a = t ;

                X[16] = X[7] ^ X[2] ^ X[13] ^ X[8] ;
                X[17] = X[3] ^ X[14] ^ X[9] ^ X[4] ;
                X[18] = X[15] ^ X[10] ^ X[5] ^ X[0] ;
                X[19] = X[11] ^ X[6] ^ X[1] ^ X[12] ;


                //  ROUND 4
                t = FF1( a,b,c,d,e,K3,X[18], S10 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[7], S11 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[2], S12 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[13], S13 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[8], S14 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[19], S15 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[3], S16 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[14], S17 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[9], S18 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[4], S19 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[16], S110 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[15], S111 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[10], S112 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[5], S113 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[0], S114 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[17], S115 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[11], S116 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[6], S117 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[1], S118 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;
                t = FF1( a,b,c,d,e,K3,X[12], S119 ) ; e = d ; d = c ; c = rotateLeft ( b,S24 ) ; b = a ; a = t ;

                //  Update buffers

                h[0] += a ;
                h[1] += b ;
                h[2] += c ;
                h[3] += d ;
                h[4] += e ;

                // Clears all 20 words, so X[0..15] must be refilled before every call. Both
                // callers load a full set of words before each call.
                for (int i=0; i<X.length; i++)
            	    X[i] = 0;
                return;

   }


}
