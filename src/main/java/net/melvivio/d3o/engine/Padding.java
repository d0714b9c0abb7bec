package net.melvivio.d3o.engine;

/**
*  Padding에 대해 처리하기 위한 인스턴스 타입
*  */
public interface Padding
{

    /**
     * Padding 된 DATA 원본을 반환
     *
     * @param input 패딩이 붙어 있는 데이터
     * @param blockSize BLOCK 크기
     *
     * @return 원본 data
     */
    byte[] unpad(final byte[] input, int blockSize);

    /**
     * bytes 변수 길이가 blockSize의 n배 형태가 되도록 하기 위한 패딩 처리 함수.
     *
     * @param input 패딩할 데이터
     * @param blockSize BLOCK 크기
     *
     * @return 패딩 완료된 Input data
     */
    byte[] pad(final byte[] input, int blockSize);

}
